package android.support.v4.media;

/** Replacement of a helper that no served library has under this name: a StringBuilder seeded with a text. */
public class e_2 {
    public static StringBuilder a(String text) {
        return new StringBuilder(text);
    }
}
