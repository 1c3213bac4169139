package app.support.bridge;

import com.helpshift.support.f_2;

public final class OpenSearchTask implements Runnable {
    public final String query;

    public OpenSearchTask(String name) {
        this.query = name;
    }

    @Override
    public void run() {
        f_2.p(query);
    }
}
