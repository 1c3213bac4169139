/*
 * Shows setup progress and lets the user retry. The presenter owns three observable flags, and
 * every change to any of them recomputes both views from all three, so the order of flag changes
 * does not matter. Setup starts when the view is created and again on each retry; onDestroyView
 * unhooks the presenter from the shared setup and dispatcher.
 */
package setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import app.conversation2.ConvSetupPresenter;
import com.helpshift.R;
import com.helpshift.support.Support;
import form.ObservableFlag;
import ma.BaseFragment;
import renderer.SetupRenderer;

/**
 * The setup screen before the chat: a progress bar while the user setup runs, the retry button when it
 * has stopped (not started, failed, or offline). Its presenter opens the chat when the setup completes.
 */
public class ConversationSetupFragment extends BaseFragment implements SetupRenderer {

    public ConvSetupPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__conversation_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created per view, so a recreated view gets a new one and the old one is
        // released in onDestroyView.
        presenter = new ConvSetupPresenter(Support.appConfig, Support.dispatcher, Support.userSetup, this);
        View progress = view.findViewById(R.id.progressbar);
        View retry = view.findViewById(R.id.retry_button);
        ObservableFlag[] flags = {presenter.inProgress, presenter.idle, presenter.showRetry};
        for (ObservableFlag flag : flags) {
            flag.observers.add(changed -> {
                // Idle or showing retry counts as stopped; stopped hides the progress bar even
                // while inProgress is set.
                boolean stopped = presenter.idle.value || presenter.showRetry.value;
                progress.setVisibility(presenter.inProgress.value && !stopped ? View.VISIBLE : View.GONE);
                retry.setVisibility(stopped ? View.VISIBLE : View.GONE);
            });
        }
        retry.setOnClickListener(v -> {
            // Both stop flags are cleared before the restart, so the retry button hides at once.
            presenter.idle.setValue(false);
            presenter.showRetry.setValue(false);
            Support.userSetup.start();
        });
        // Triggers the observers once, so the views match the current flags before setup starts.
        presenter.inProgress.notifyChange(presenter.inProgress);
        Support.userSetup.start();
    }

    @Override
    public void onDestroyView() {
        // Detaches the shared setup and update notifier from this screen, so no update reaches a
        // destroyed view.
        Support.userSetup.observer = null;
        Support.dispatcher.updateNotifier.listeners.remove(presenter);
        presenter.fragment = null;
        super.onDestroyView();
    }
}
