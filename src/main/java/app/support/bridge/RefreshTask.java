package app.support.bridge;

import com.helpshift.support.c_2;

public class RefreshTask implements Runnable {
    public final c_2 support;

    public RefreshTask(c_2 task) {
        this.support = task;
    }

    @Override
    public void run() {
        support.k();
    }
}
