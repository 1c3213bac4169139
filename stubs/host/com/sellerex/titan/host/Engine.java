package com.sellerex.titan.host;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine (the native library that is not part of this source): every call
 * that the Java side makes into it is printed and kept, and answered with a plain value.
 */
public final class Engine {
    private static final List<String> received = new ArrayList<>();

    private Engine() {
    }

    /** Prints and keeps one call that the engine received. */
    public static synchronized void receive(String call) {
        received.add(call);
        System.out.println("engine <- " + call);
    }

    /** The calls received so far, oldest first; cleared by reset. */
    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public static synchronized void reset() {
        received.clear();
    }
}
