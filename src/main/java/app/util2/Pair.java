/*
 * A two-field value class whose equality compares both elements with ObjectUtils.equal.
 */
package app.util2;

/**
 * Immutable pair; either element may be null.
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        // The raw type is checked, so any Pair can be equal regardless of its type arguments.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair p = (Pair) o;
        return ObjectUtils.equal(p.first, first) && ObjectUtils.equal(p.second, second);
    }

    @Override
    public int hashCode() {
        // With an XOR hash, a pair of two equal elements hashes to 0, and swapped pairs collide.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        // Null elements print as "null", for example Pair{a null}.
        return "Pair{" + String.valueOf(first) + " " + String.valueOf(second) + "}";
    }
}
