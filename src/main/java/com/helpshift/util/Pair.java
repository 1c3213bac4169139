/*
 * Two final fields, set once in the constructor and read directly.
 */
package com.helpshift.util;

/** A pair of two values. */
public class Pair<A, B> {

    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
