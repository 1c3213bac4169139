package androidx.viewpager2.widget;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement of a class that no served viewpager2 has under this name: the support SDK's network
 * request, a form map (a) that the network sends as the body (GET: the query).
 */
public class d_2 {
    public final Map<String, String> a;

    public d_2(Map<String, String> form) {
        this.a = form;
    }

    public d_2(d_2 request) {
        this.a = new HashMap<>(request.a);
    }
}
