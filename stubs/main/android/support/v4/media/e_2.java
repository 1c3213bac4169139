// Stand-in: a StringBuilder helper that the code calls under this obfuscated name in the old media
// support package (no served library has it).
package android.support.v4.media;

public class e_2 {

    public static StringBuilder a(String start) {
        return new StringBuilder(start);
    }
}
