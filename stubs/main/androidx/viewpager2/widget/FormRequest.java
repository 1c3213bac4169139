// Stand-in: the support SDK's network request, which the code places in the viewpager2 library's
// package (viewpager2 1.0.0 has no such class). Written from the callers: form is the
// form body (field name to value).
package androidx.viewpager2.widget;

import java.util.HashMap;
import java.util.Map;

public class FormRequest {

    public final Map<String, String> form;

    public FormRequest(Map<String, String> form) {
        this.form = form;
    }

    // a copy with its own form map
    public FormRequest(FormRequest other) {
        this.form = new HashMap<>(other.form);
    }
}
