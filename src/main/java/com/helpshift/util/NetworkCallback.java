/*
 * Both results arrive as Object, so each caller casts them to its own types.
 */
package com.helpshift.util;

/** A network call's answer: the failure status or the parsed success value. */
public interface NetworkCallback {
    void onFailure(Object failure);

    void onSuccess(Object success);
}
