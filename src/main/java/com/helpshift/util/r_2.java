package com.helpshift.util;

/** The platform the support SDK runs on (set when the platform is made). */
public class r_2 {
    public static platform.PlatformProvider d;
}
