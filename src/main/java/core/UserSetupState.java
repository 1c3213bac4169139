/*
 * Runs a one-request state machine. start moves NOT_STARTED or FAILED to IN_PROGRESS and queues
 * registerProfile on the dispatcher's single worker. registerProfile posts the user form, stores
 * the returned id and settles on COMPLETED or FAILED. setUser clears every result, so the next
 * start registers again. Every status change goes through setStatus, which records it before
 * posting it.
 */
package core;

import androidx.viewpager2.widget.FormRequest;
import app.conversation2.SetupObserver;
import dispatch.TaskDispatcher;
import http.Response;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import platform.AndroidPlatform;

/**
 * The setup of the SDK's user before a chat: the user's profile is made (or found) on the backend, which
 * gives its id. The observer hears each status on the UI thread; a user the backend refuses (401/403)
 * ends the setup FAILED with authenticationFailed set, and the update notifier tells the screens.
 */
public class UserSetupState {

    public enum SetupStatus {
        NOT_STARTED, IN_PROGRESS, COMPLETED, FAILED
    }

    /** A step of the setup; listener is told when it ends. */
    public static class Step {
        /**
         * A weak reference, so holding a Step does not keep the setup state alive.
         */
        public WeakReference<UserSetupState> listener;
    }

    public final Step userSetupManager = new Step();
    public final Step configFetcher = new Step();
    public SetupObserver observer;
    public final AndroidPlatform platform;
    public final TaskDispatcher dispatcher;
    // the user's identifier and e-mail (null identifier: this device's anonymous user)
    public String identifier;
    public String email;
    public volatile String profileId;
    public volatile boolean authenticationFailed;
    /**
     * Volatile because the worker writes it while getStatus reads it without the lock.
     */
    private volatile SetupStatus status = SetupStatus.NOT_STARTED;

    public UserSetupState(AndroidPlatform platform, TaskDispatcher dispatcher) {
        this.platform = platform;
        this.dispatcher = dispatcher;
    }

    public SetupStatus getStatus() {
        return status;
    }

    /** Another user: the setup starts again on the next start(). */
    public synchronized void setUser(String identifier, String email) {
        this.identifier = identifier;
        this.email = email;
        profileId = null;
        authenticationFailed = false;
        status = SetupStatus.NOT_STARTED;
    }

    /** Runs the setup in the background unless it runs or has completed. */
    public synchronized void start() {
        // A FAILED setup may be started again; a running or finished one is left alone.
        if (status == SetupStatus.IN_PROGRESS || status == SetupStatus.COMPLETED) {
            return;
        }
        setStatus(SetupStatus.IN_PROGRESS);
        // Queued on the dispatcher's worker, so start returns before any network call.
        dispatcher.runAsync(this::registerProfile);
    }

    private void registerProfile() {
        SetupStatus result = SetupStatus.FAILED;
        try {
            Map<String, String> form = new HashMap<>();
            form.put("uid", identifier != null ? identifier : "anonymous-" + platform.getDeviceId());
            form.put("email", email);
            Response response = platform.getNetwork("/profiles/", "POST").makeRequest(new FormRequest(form));
            // Both 200 and 201 count as success. The body must be JSON with a string id, or the
            // parse throws and the setup ends FAILED.
            if (response.status == 200 || response.status == 201) {
                profileId = new JSONObject(response.body).getString("id");
                result = SetupStatus.COMPLETED;
            } else if (response.status == 401 || response.status == 403) {
                authenticationFailed = true;
            }
        } catch (Exception e) {
            // Network and JSON errors land here and leave result FAILED.
            com.helpshift.util.LogUtil.error("Helpshift_UserSetup", "User setup failed", e);
        }
        // profileId is written before the status, so an observer told COMPLETED can already read
        // the id.
        setStatus(result);
        // Only a refused user triggers the update notifier, and only after the status is set.
        if (authenticationFailed) {
            dispatcher.updateNotifier.notifyUpdate();
        }
    }

    private void setStatus(SetupStatus newStatus) {
        status = newStatus;
        // Copied to a local so the posted lambda uses the observer present now, even if the field
        // changes before the UI thread runs it.
        SetupObserver observer = this.observer;
        if (observer != null) {
            dispatcher.runOnUi(() -> observer.onSetupStateChanged(newStatus));
        }
    }
}
