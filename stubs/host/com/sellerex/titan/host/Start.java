package com.sellerex.titan.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** ./start's entry point: runs the Launcher under Robolectric (it needs Robolectric's class loader). */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws ClassNotFoundException {
        Result result = new JUnitCore().run(Class.forName("com.sellerex.titan.host.Launcher"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
