/*
 * Runnable that calls faqData.refresh when run, so the refresh can run off the caller's thread.
 */
package app.support.bridge;

import com.helpshift.support.FaqData;

public class RefreshTask implements Runnable {
    public final FaqData faqData;

    public RefreshTask(FaqData faqData) {
        this.faqData = faqData;
    }

    @Override
    public void run() {
        faqData.refresh();
    }
}
