/*
 * Loads the FAQ search index. If loading fails with a cast, IO or class-not-found error, the task
 * calls faqData.refresh and tries once more, logging either failure.
 */
package app.support.bridge;

import com.helpshift.support.FaqData;
import com.helpshift.util.LogUtil;

import java.io.IOException;

public class IndexLoadTask implements Runnable {
    public final FaqData faqData;

    public IndexLoadTask(FaqData faqData) {
        this.faqData = faqData;
    }

    @Override
    public void run() {
        try {
            faqData.searchIndex.load();
        } catch (ClassCastException | IOException | ClassNotFoundException ex) {
            LogUtil.error("Helpshift_ApiData", "Exception while loading index: trying to re-create the index", ex);
            // The retry catches any Exception and only logs it, so a second failure leaves the
            // index unloaded without another attempt.
            faqData.refresh();

            try {
                faqData.searchIndex.load();
            } catch (Exception exception) {
                LogUtil.error("Helpshift_ApiData", "Exception caught again, while loading index: ", exception);
            }
        }
    }
}
