package app.support.bridge;

import com.helpshift.support.c_2;
import com.helpshift.util.x_2;

import java.io.IOException;

public class IndexLoadTask implements Runnable {
    public final c_2 support;

    public IndexLoadTask(c_2 task) {
        this.support = task;
    }

    @Override
    public void run() {
        try {
            support.a.d();
        } catch (ClassCastException | IOException | ClassNotFoundException ex) {
            x_2.d("Helpshift_ApiData", "Exception while loading index: trying to re-create the index", ex);
            support.k();

            try {
                support.a.d();
            } catch (Exception exception) {
                x_2.d("Helpshift_ApiData", "Exception caught again, while loading index: ", exception);
            }
        }
    }
}
