package app.support.bridge;

import android.os.Handler;
import android.os.Message;

import com.helpshift.support.Section;
import com.helpshift.support.c_2;

import storage.SectionDao;

public class SectionHandler extends Handler {
    public final c_2 support;
    public final String sectionId;
    public final Handler replyHandler;

    public SectionHandler(c_2 task, String id, Handler handler) {
        this.support = task;
        this.sectionId = id;
        this.replyHandler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Section section = ((SectionDao) support.b).getSection(sectionId);
        Message message = replyHandler.obtainMessage();

        message.obj = section;
        replyHandler.sendMessage(message);
    }
}
