package com.helpshift.util;

/** A network call's answer: a(failure status) or f(the parsed success value). */
public interface h_2 {
    void a(Object failure);

    void f(Object success);
}
