package app.dialog

import android.app.Activity
import android.app.Dialog

/** The SDK's stand-alone dialogs: an android.app.Dialog over the game's activity, in the SDK's theme. */
open class BaseDialog(activity: Activity, themeRes: Int) : Dialog(activity, themeRes)
