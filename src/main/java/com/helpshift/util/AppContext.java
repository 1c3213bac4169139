/*
 * Holds one static, untyped reference that callers assign and cast themselves.
 */
package com.helpshift.util;

/** The installed SDK's core (a u6.CoreApi), for code that has no other way to it. */
public final class AppContext {

    public static Object coreApi;

    private AppContext() {
    }
}
