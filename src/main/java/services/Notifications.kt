package services

import android.app.Activity
import android.content.Context
import data.NotificationModel
import java.lang.ref.WeakReference
import java.util.Date

/**
 * In-game notifications: allowed or not (kept), which ones are due, and those waiting to be shown
 * over the game's activity. The banners themselves are drawn by app/notification's queue.
 */
class Notifications(val context: Context) {
    private val prefs = context.getSharedPreferences("IdNotifications", Context.MODE_PRIVATE)
    private var activity: WeakReference<Activity>? = null
    val shown = ArrayList<NotificationModel>()

    /** Invites are muted until then (kept by UnmuteDataSaver); a date that has passed counts as none. */
    var unmuteDate: Date? = context.getSharedPreferences("NotificationQueue", 0)
        .takeIf { it.contains("unmuteData") }?.getLong("unmuteData", 0)?.let(::Date)?.takeIf { it.after(Date()) }

    var enabled: Boolean
        get() = prefs.getBoolean("enabled", true)
        set(value) {
            prefs.edit().putBoolean("enabled", value).apply()
        }

    fun register(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    /** The notification when it is allowed and due now, else null. */
    fun filter(model: NotificationModel): NotificationModel? {
        val now = Date()
        return model.takeIf { enabled && !now.before(it.meta.nbf) && now.before(it.meta.exp) }
    }

    fun show(activity: Activity, model: NotificationModel) {
        register(activity)
        shown.add(model)
    }

    fun close() {
        shown.clear()
        activity = null
    }
}
