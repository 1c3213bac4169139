/*
 * Handler that answers any message by looking up one fixed section in faqData's section DAO and
 * posting the result to replyHandler. Both the lookup and the reply run on the thread of the
 * looper this handler is bound to.
 */
package app.support.bridge;

import android.os.Handler;
import android.os.Message;

import com.helpshift.support.Section;
import com.helpshift.support.FaqData;

public class SectionHandler extends Handler {
    public final FaqData faqData;
    public final String sectionId;
    public final Handler replyHandler;

    public SectionHandler(FaqData faqData, String id, Handler handler) {
        this.faqData = faqData;
        this.sectionId = id;
        this.replyHandler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every incoming message, whatever it carries, triggers a fresh lookup. The reply's obj is
        // whatever getSection returns, including null.
        Section section = faqData.sectionDao.getSection(sectionId);
        Message message = replyHandler.obtainMessage();

        message.obj = section;
        replyHandler.sendMessage(message);
    }
}
