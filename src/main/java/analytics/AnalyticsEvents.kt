package analytics

/** What the SDK reports of its UI. */
object AnalyticsEvents {
    /** The kinds of button; a button's ordinal goes to ButtonStyler with it. */
    enum class ButtonType { BUTTON_01, TAB_SWITCH, CANCEL_BUTTON_01 }
}
