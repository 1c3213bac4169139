/*
 * Presents user setup progress for the conversation setup screen through three observable flags,
 * and hands completion to the chat. The constructor seeds inProgress from the current setup
 * status. It wires the setup state so that its manager and config fetcher report to it and it
 * reports to this presenter. It also subscribes to the dispatcher's update notifier. Status
 * changes then arrive through onSetupStateChanged, which sets the flags or posts UI tasks, while
 * generic updates post a chat refresh to the UI thread.
 */
package app.conversation2;

import com.helpshift.util.LogUtil;

import java.lang.ref.WeakReference;

import chat.ChatPresenter;
import core.UserSetupState;
import domain.Task;
import dispatch.TaskDispatcher;
import events.UpdateNotifier;
import form.ObservableFlag;
import platform.AppConfig;
import platform.DefaultAppConfig;
import renderer.SetupRenderer;
import setup.ConversationSetupFragment;
import support.SupportFragment;

public class ConvSetupPresenter implements UpdateNotifier.UpdateListener, SetupObserver {

    public TaskDispatcher dispatcher;
    public SetupRenderer fragment;
    /**
     * True while setup is running; it starts true only if setup was already IN_PROGRESS at
     * construction.
     */
    public final ObservableFlag inProgress;
    /**
     * Set true for the NOT_STARTED and FAILED states, and set false by the offline path.
     */
    public final ObservableFlag idle;
    /**
     * Raised only by the offline path through SetNotStartedTask, and cleared when setup enters
     * IN_PROGRESS.
     */
    public final ObservableFlag showRetry;
    public AppConfig config;
    public UserSetupState userSetup;

    public ConvSetupPresenter(final AppConfig config,
                              final TaskDispatcher dispatcher,
                              final UserSetupState userSetup,
                              final SetupRenderer fragment) {
        this.config = config;
        this.userSetup = userSetup;
        this.fragment = fragment;
        this.dispatcher = dispatcher;
        ObservableFlag inProgress = new ObservableFlag();
        inProgress.setValue(userSetup.getStatus() == UserSetupState.SetupStatus.IN_PROGRESS);
        this.inProgress = inProgress;
        this.idle = new ObservableFlag();
        this.showRetry = new ObservableFlag();

        LogUtil.debug("Helpshift_ConvStpFrg",
              "Registering for usersetup and config fetch updates: " + userSetup,
              null, null);
        // The setup manager and config fetcher hold the setup state only weakly, so this
        // registration does not keep it alive. The state in turn forwards status changes to this
        // presenter through observer.
        userSetup.userSetupManager.listener = new WeakReference<>(userSetup);
        userSetup.configFetcher.listener = new WeakReference<>(userSetup);
        userSetup.observer = this;

        dispatcher.updateNotifier.listeners.add(this);
    }

    // UpdateNotifier.UpdateListener

    @Override
    public void onUpdate() {
        // The refresh touches fragments, so it is posted to the UI thread. The fragment field is
        // read inside the task, so a fragment cleared before the task runs skips the refresh.
        dispatcher.runOnUi(new Task() {
            @Override
            public void run() {
                final SetupRenderer fragment = ConvSetupPresenter.this.fragment;
                if (fragment != null) {
                    // Requires the renderer to be a ConversationSetupFragment whose parent is a
                    // SupportFragment; any other type makes these casts throw ClassCastException.
                    final ChatPresenter presenter =
                            ((SupportFragment) ((ConversationSetupFragment) fragment).getParentFragment()).chatPresenter;
                    presenter.refresh();
                }
            }
        });
    }

    // SetupObserver

    @Override
    public void onSetupStateChanged(final UserSetupState.SetupStatus newState) {
        // Connectivity is checked first. When offline, every state, COMPLETED included, is handled
        // as not started and the retry flag is raised.
        if (!((DefaultAppConfig) config).isOnline()) {
            dispatcher.runOnUi(new SetNotStartedTask(this));
            return;
        }

        switch (newState) {
            case NOT_STARTED:
            // A failed setup is shown the same way as one not yet started: idle and not in
            // progress, with showRetry left unchanged.
            case FAILED:
                idle.setValue(true);
                inProgress.setValue(false);
                break;

            case IN_PROGRESS:
                inProgress.setValue(true);
                showRetry.setValue(false);
                break;

            case COMPLETED:
                // Completion leads to the conversation, so it is posted to the UI thread rather
                // than run here.
                dispatcher.runOnUi(new SetupCompleteTask(this));
                break;
        }
    }

}
