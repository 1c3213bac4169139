/*
 * Hosts one child at a time in a FrameLayout built in code, and refresh picks that child from the
 * user setup state, the API config and the open conversation. onViewCreated and showConversation
 * both just call refresh, so any change is shown by calling it again; a child already right for
 * the state is kept or reloaded, not rebuilt.
 */
package support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import app.ui.AuthenticationFailureFragment;
import chat.ChatPresenter;
import com.helpshift.R;
import com.helpshift.support.Support;
import core.UserSetupState;
import java.util.Map;
import setup.ConversationSetupFragment;

/**
 * The support screen: shows the user setup until it completes, then the conversation; a user the
 * backend refused gets the authentication-failure screen. With the new-conversation form configured, a user
 * with no filed conversation gets the form first. It is its own chatPresenter.
 */
public class SupportFragment extends Fragment implements ChatPresenter {

    public ChatPresenter chatPresenter = this;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout flow = new FrameLayout(inflater.getContext());
        flow.setId(R.id.flow_fragment_container);
        return flow;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    private void show(Fragment fragment) {
        // commitNow applies the swap at once, so the next refresh's findFragmentById sees the new
        // child.
        getChildFragmentManager().beginTransaction().replace(R.id.flow_fragment_container, fragment).commitNow();
    }

    @Override
    public void refresh() {
        // commitNow throws IllegalStateException once state is saved, so such a refresh is dropped
        // and must be called again later.
        if (!isAdded() || getChildFragmentManager().isStateSaved()) {
            return;
        }
        Fragment current = getChildFragmentManager().findFragmentById(R.id.flow_fragment_container);
        UserSetupState setup = Support.userSetup;
        if (setup.authenticationFailed) {
            if (!(current instanceof AuthenticationFailureFragment)) {
                show(new AuthenticationFailureFragment());
            }
        } else if (setup.getStatus() == UserSetupState.SetupStatus.COMPLETED && Support.apiConfig.enabled
                && Support.conversationManager.getOpenConversation() == null) {
            // A form already shown, or any other screen, stays as it is, so typed input survives
            // repeated refreshes.
            if (current == null || current instanceof ConversationSetupFragment) {
                show(new NewConversationFragment());
            }
        } else if (setup.getStatus() == UserSetupState.SetupStatus.COMPLETED) {
            // E.g. after the form files a conversation: setup COMPLETED with an open conversation
            // skips the branch above and lands here.
            if (current instanceof ConversationalFragment) {
                ((ConversationalFragment) current).refresh();
            } else {
                show(new ConversationalFragment());
            }
        } else if (!(current instanceof ConversationSetupFragment)) {
            show(new ConversationSetupFragment());
        }
    }

    @Override
    public void showConversation(Map<String, Object> extras) {
        refresh();
    }
}
