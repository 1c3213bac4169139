// Stand-in: a StringBuilder helper that the code calls under this obfuscated name in the old media
// support package (no served library has it).
package android.support.v4.media;

public class f_2 {

    public static StringBuilder a(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
