/*
 * One static, mutable field that callers assign and read; it starts null.
 */
package com.helpshift.util;

/** The platform the support SDK runs on (set when the platform is made). */
public class PlatformHolder {
    public static platform.PlatformProvider platform;
}
