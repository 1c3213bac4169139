package app.notification

import android.app.Activity
import java.lang.ref.WeakReference

/** What the banners are shown with: the game's activity (weakly) and the queue. */
class NotificationContext(val activityRef: WeakReference<Activity>, val queue: NotificationQueue)
