package support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import app.conversation.ChatFragmentHost;
import app.conversation2.SessionListener;
import app.ui.ChatScreen;
import com.helpshift.R;
import com.helpshift.support.f_2;
import ma.BaseFragment;

/** The conversation: the chat screen, shown again when the SDK's data changes (SessionListener). */
public class ConversationalFragment extends BaseFragment implements ChatFragmentHost {

    public ChatScreen chatScreen;
    public SessionListener sessionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__conversational_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chatScreen = new ChatScreen(view);
        sessionListener = new SessionListener(f_2.dispatcher, this);
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeaderTitle(getString(R.string.hs__conversation_header));
        chatScreen.controller.visible = true;
        chatScreen.startPolling();
    }

    @Override
    public void onPause() {
        chatScreen.controller.visible = false;
        chatScreen.stopPolling();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        f_2.dispatcher.updateNotifier.listeners.remove(sessionListener);
        sessionListener.parentFragment = null;
        super.onDestroyView();
    }

    public void refresh() {
        if (chatScreen != null) {
            chatScreen.load();
        }
    }
}
