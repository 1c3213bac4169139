package com.helpshift;

/**
 * The support SDK's install configuration: its two identifying strings (a, b), either of which
 * may be left empty.
 */
public class f_2 {
    public String a;
    public String b;
}
