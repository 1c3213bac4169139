/*
 * Runnable that, when run, passes the query string captured at construction to Support.showSearch.
 */
package app.support.bridge;

import com.helpshift.support.Support;

public final class OpenSearchTask implements Runnable {
    public final String query;

    public OpenSearchTask(String name) {
        this.query = name;
    }

    @Override
    public void run() {
        Support.showSearch(query);
    }
}
