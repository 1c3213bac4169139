package com.helpshift.util;

/** A pair of two values. */
public class z_2<A, B> {

    public final A a;
    public final B b;

    public z_2(A a, B b) {
        this.a = a;
        this.b = b;
    }
}
