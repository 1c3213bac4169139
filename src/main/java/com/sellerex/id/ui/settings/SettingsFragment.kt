/*
 * Builds the settings page from fixed views. It has a marketing toggle backed by the account
 * settings API and a notifications toggle that is read and set directly. It also has entries for
 * muting invites, help, contact support and log out. The marketing toggle gets its listener only
 * after the current setting loads, so setting its starting state never sends a request.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import app.dialog.LogoutConfirmDialog
import app.notification.failUi
import app.notification.successUi
import app.util.mainActivity
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.PageEntry
import com.sellerex.id.ui.entryCreator
import com.sellerex.id.ui.faq.FaqFragment

/** The account's settings: marketing, notifications, invites, help and log out. */
class SettingsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val services = SupercellId.sharedServices
        val marketing = view.findViewById<CompoundButton>(R.id.settings_marketing)
        // Disabled until the current value is known, so the user cannot flip a default that may
        // not match the account.
        marketing.isEnabled = false
        services.api.getAccountSettings().successUi {
            marketing.isChecked = it.acceptMarketing
            marketing.isEnabled = true
            // Registered after isChecked is set, so that first assignment does not send a request.
            marketing.setOnCheckedChangeListener { button, checked ->
                button.isEnabled = false
                services.api.setMarketingOptIn(checked)
                    .successUi { settings -> button.isChecked = settings.acceptMarketing; button.isEnabled = true }
                    .failUi { error -> button.isEnabled = true; mainActivity?.showError(error, null) }
            }
        }.failUi { mainActivity?.showError(it, null) }

        view.findViewById<CompoundButton>(R.id.settings_notifications).apply {
            // Reads the current permission each time the view is created, so the toggle matches it
            // when the page opens.
            isChecked = SupercellId.getNotificationsAllowed()
            setOnCheckedChangeListener { _, checked -> SupercellId.setNotificationsAllowed(requireActivity(), checked) }
        }
        view.findViewById<View>(R.id.settings_mute_invites).setOnClickListener { SupercellId.showMuteInvites(requireActivity()) }
        // Pushes the FAQ page built with the flag true.
        view.findViewById<View>(R.id.settings_help).setOnClickListener { mainActivity?.push(FaqFragment.BackStackEntry(true)) }
        view.findViewById<View>(R.id.settings_contact_support).apply {
            // Hidden when the self-help portal is unavailable; the click listener is set either
            // way.
            visibility = if (SupercellId.isSelfHelpPortalAvailable()) View.VISIBLE else View.GONE
            setOnClickListener { SupercellId.openSelfHelpPortal() }
        }
        view.findViewById<View>(R.id.settings_log_out).setOnClickListener {
            mainActivity?.showPopup(LogoutConfirmDialog.newInstance("account_log_out_confirm_title", "account_log_out_confirm_text",
                "account_log_out_btn", "account_cancel_btn"), "popupDialog")
        }
    }

    class BackStackEntry : PageEntry() {
        override fun getBodyFragmentClass(): Class<out BaseFragment> = SettingsFragment::class.java
        /**
         * Every settings entry equals every other, and the constant hash keeps the two consistent,
         * so any two instances compare as the same page.
         */
        override fun equals(other: Any?) = other is BackStackEntry
        override fun hashCode() = 1

        companion object {
            @JvmField
            val CREATOR = entryCreator { BackStackEntry() }
        }
    }
}
