package app.support.bridge;

import com.helpshift.support.f_2;

public final class ShowFaqTask implements Runnable {
    public final String faqId;

    public ShowFaqTask(String question) {
        this.faqId = question;
    }

    @Override
    public void run() {
        f_2.h(faqId);
    }
}
