/*
 * A single class serves two Sentry callbacks, told apart only by which constructor filled value.
 * Built with a String, it is an options configuration that sets the DSN. Built with an
 * ITransaction, it is a scope callback that sets the transaction.
 */
package com.sellerex.titan;

import io.sentry.ITransaction;
import io.sentry.Scope;
import io.sentry.ScopeCallback;
import io.sentry.Sentry;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroidOptions;

public final class SentryConfigurator implements Sentry.OptionsConfiguration, ScopeCallback {
    @SuppressWarnings("RedundantCast")
    @Override
    public void configure(SentryOptions options) {
        // Precondition: this instance came from the String constructor; otherwise this cast throws
        // ClassCastException.
        final String dsn = (String)value;
        final SentryAndroidOptions androidOptions = (SentryAndroidOptions)options;
        androidOptions.setDsn(dsn);
    }

    @Override
    public void run(Scope scope) {
        // Precondition: this instance came from the ITransaction constructor; otherwise this cast
        // throws ClassCastException.
        scope.setTransaction((ITransaction)value);
    }

    public final Object value;

    public SentryConfigurator(ITransaction transaction) {
        value = transaction;
    }

    public SentryConfigurator(String dsn) {
        value = dsn;
    }
}
