package androidx.appcompat.widget;

import android.content.Context;
import com.android.billingclient.api.z_2;

/** Stand-in for the billing library's broadcast manager under the name the shell calls (see README). */
public final class m_2 {
    public final Context a;
    public final z_2 b;

    public m_2(Context context, z_2 receiver) {
        a = context;
        b = receiver;
        receiver.c = this;
    }
}
