/*
 * Runnable that, when run, passes the FAQ id captured at construction to Support.showFaq.
 */
package app.support.bridge;

import com.helpshift.support.Support;

public final class ShowFaqTask implements Runnable {
    public final String faqId;

    public ShowFaqTask(String question) {
        this.faqId = question;
    }

    @Override
    public void run() {
        Support.showFaq(faqId);
    }
}
