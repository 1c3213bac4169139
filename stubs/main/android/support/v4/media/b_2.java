package android.support.v4.media;

/** Stand-in for the billing library's string helper under the name the shell calls (see README). */
public final class b_2 {
    private b_2() {
    }

    public static String a(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
