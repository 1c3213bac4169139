// Stand-in: the support SDK's network request, which the code names under this obfuscated name in the
// viewpager2 library's package (viewpager2 1.0.0 has no such class). Written from the callers: a is the
// form body (field name to value).
package androidx.viewpager2.widget;

import java.util.HashMap;
import java.util.Map;

public class d_2 {

    public final Map<String, String> a;

    public d_2(Map<String, String> form) {
        this.a = form;
    }

    // a copy with its own form map
    public d_2(d_2 other) {
        this.a = new HashMap<>(other.a);
    }
}
