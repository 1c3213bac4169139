/*
 * Holds a native pointer and, on whichever thread runs it, passes that pointer to
 * GameApp.nRunFromUiThread.
 */
package com.sellerex.titan;

public final class RunFromUiThreadRunnable implements Runnable {
    public final GameApp activity;
    public final long ptr;

    @Override
    public final void run() {
        GameApp.nRunFromUiThread(ptr);
    }

    public RunFromUiThreadRunnable(GameApp activity, long ptr) {
        this.activity = activity;
        this.ptr = ptr;
    }
}
