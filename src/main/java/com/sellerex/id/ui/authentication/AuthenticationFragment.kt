/*
 * Runs login in two steps kept in SupercellId's pending state. requestCode checks the typed e-mail
 * or phone, asks the API for a code and stores a pending login marked as sent, plus a pending
 * registration when the reply says newAccount; showStep then switches to the code step. sendCode
 * validates the code, clears both pending records, and either loads the account or, for a Connect
 * entry, binds it through bind. The entry's two flags pick the title and travel through the parcel
 * as two bits.
 */
package com.sellerex.id.ui.authentication

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.dialog.ConfirmDialog
import app.dialog.RegionListDialogFragment
import app.notification.failUi
import app.notification.successUi
import app.util.mainActivity
import app.util.setTextKey
import app.util.TextAndViewUtils
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.util.JsonKey
import com.sellerex.id.util.KParcelable

/**
 * The login screen: the remembered accounts (pick one to load it, or forget it), then an e-mail
 * address or a phone number that a code is sent to, then that code. A right code loads the account
 * (or, opened with Connect, binds the game's account to it). An unknown address registers the
 * account with the same code step.
 */
class AuthenticationFragment : BaseFragment(), RegionListDialogFragment.RegionSelectListener {
    /** connect: a right code binds the game's account; profileSelector: opens on the remembered accounts. */
    class BackStackEntry(val connect: Boolean, val profileSelector: Boolean) : BackStack.Entry(), KParcelable {
        override fun getOffset(mainActivity: MainActivity, marginStart: Int, marginEnd: Int, contentHeight: Int) =
            getDefaultOffset(mainActivity, contentHeight, marginStart, marginEnd)
        override fun isSlideTransition() = false
        /**
         * HeadFragment here is the nested login head below, not the class of that name in
         * app.dialog.
         */
        override fun getHeadFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = HeadFragment::class.java
        override fun getBodyFragmentClass(): Class<out BaseFragment> = AuthenticationFragment::class.java
        override fun equals(other: Any?) = other is BackStackEntry && other.connect == connect && other.profileSelector == profileSelector
        /**
         * Encodes connect as 2 and profileSelector as 1, a distinct value from 0 to 3 for each
         * pair, consistent with equals and reused as the parcel value.
         */
        override fun hashCode() = (if (connect) 2 else 0) + (if (profileSelector) 1 else 0)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(hashCode())
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                // Decodes the bits: 2 gives connect true (2 and 2 is 2) and profileSelector false
                // (2 and 1 is 0), while 3 gives both true.
                override fun createFromParcel(source: Parcel) = source.readInt().let { BackStackEntry(it and 2 != 0, it and 1 != 0) }
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }

    /** The login screen's head. */
    class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_head_not_logged_in, container, false)
    }

    /**
     * Read from the "backStackEntry" argument on each access. When the argument is missing, every
     * flag check below compares null with true and acts as false.
     */
    private val entry: BackStackEntry? get() = arguments?.getParcelable("backStackEntry")
    private var phoneMode = false
    private var region = SupercellId.getCurrentRegion()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_authentication, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // profileSelector wins over connect, so an entry decoded from 3 shows the selector title.
        view.findViewById<TextView>(R.id.login_title).setTextKey(
            if (entry?.profileSelector == true) "profile_selector_title" else if (entry?.connect == true) "connect_title" else "log_in_title")
        // The phone option appears only when the remote configuration enables SMS. A pending phone
        // login still switches to phone mode at the end of this method.
        view.findViewById<View>(R.id.use_phone_button).visibility =
            if (SupercellId.remoteConfiguration.isEnabled(JsonKey.SMS_ENABLED)) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.use_phone_button).setOnClickListener { setPhoneMode(true) }
        view.findViewById<View>(R.id.use_email_button).setOnClickListener { setPhoneMode(false) }
        view.findViewById<View>(R.id.region_button).setOnClickListener {
            RegionListDialogFragment.newInstance(SupercellId.getCurrentRegion(), region, view.width, view.height)
                .show(childFragmentManager, "regionList")
        }
        view.findViewById<View>(R.id.login_button).setOnClickListener { requestCode() }
        view.findViewById<View>(R.id.code_button).setOnClickListener { sendCode() }
        view.findViewById<View>(R.id.help_button).setOnClickListener { mainActivity?.push(FaqFragment.BackStackEntry(false)) }
        view.findViewById<View>(R.id.change_button).setOnClickListener {
            // Dropping both pending records sends showStep back to the address step and also
            // forgets a pending registration.
            SupercellId.clearPendingLogin()
            SupercellId.clearPendingRegistration()
            showStep()
        }
        showAccounts()
        // Starts in phone mode when the pending login was by phone. setPhoneMode calls showStep,
        // so reopening after a code was sent lands on the code step.
        setPhoneMode(SupercellId.getPendingLogin()?.phone != null)
    }

    private fun setPhoneMode(phone: Boolean) {
        phoneMode = phone
        val view = view ?: return
        view.findViewById<View>(R.id.region_button).visibility = if (phone) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.login_field).hint = SupercellId.sharedServices.localization.getString(if (phone) "log_in_phone_hint" else "log_in_email_hint")
        onRegionSelected(region)
        showStep()
    }

    /** The address step, or the code step while a code was sent for the pending login. */
    private fun showStep() {
        val view = view ?: return
        // A pending login counts only once its code request was sent; one stored with requestSent
        // false keeps the address step.
        val pending = SupercellId.getPendingLogin()?.takeIf { it.loginRequestSent }
        view.findViewById<View>(R.id.address_step).visibility = if (pending == null) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.code_step).visibility = if (pending == null) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.code_sent_text).setTextKey("log_in_code_sent", mapOf("address" to (pending?.email ?: pending?.phone ?: "")))
        view.findViewById<TextView>(R.id.login_error).text = ""
    }

    override fun onRegionSelected(code: String) {
        region = code
        // The phone library gives the region's calling code, e.g. "GB" gives 44 and the label "GB
        // +44", and 0 for a region it does not know.
        val dialCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(code)
        view?.findViewById<TextView>(R.id.region_button)?.text = "$code +$dialCode"
    }

    private fun showFieldError(key: String) {
        view?.findViewById<TextView>(R.id.login_error)?.setTextKey(key)
    }

    private fun requestCode() {
        val view = view ?: return
        val value = view.findViewById<EditText>(R.id.login_field).text.toString().trim()
        if (value.isEmpty()) {
            showFieldError(if (phoneMode) "log_in_error_phone_empty" else "log_in_error_email_empty")
            return
        }
        if (!phoneMode && !TextAndViewUtils.isEmail(value)) {
            showFieldError("log_in_error_email_invalid")
            return
        }
        // Leading zeros are dropped and the region's calling code is added, e.g. region GB and
        // "0123" give "+44123".
        val phone = if (phoneMode) "+${PhoneNumberUtil.getInstance().getCountryCodeForRegion(region)}${value.trimStart('0')}" else null
        val email = if (phoneMode) null else value
        // Disabled until the reply arrives so a second tap cannot send another request; both
        // outcomes enable it again.
        view.findViewById<View>(R.id.login_button).isEnabled = false
        SupercellId.sharedServices.api.requestLoginCode(email, phone).successUi { reply ->
            if (phone != null) SupercellId.setPendingLoginWithPhone(phone, true) else SupercellId.setPendingLoginWithEmail(value, true)
            // optBoolean gives false when the reply has no newAccount field, so only an explicit
            // true starts a registration; otherwise any older pending registration is cleared.
            if (reply.optBoolean("newAccount")) {
                if (phone != null) SupercellId.setPendingRegistrationWithPhone(phone) else SupercellId.setPendingRegistrationWithEmail(value, true)
            } else {
                SupercellId.clearPendingRegistration()
            }
            this.view?.findViewById<View>(R.id.login_button)?.isEnabled = true
            showStep()
        }.failUi { error ->
            this.view?.findViewById<View>(R.id.login_button)?.isEnabled = true
            // A failed request leaves the address step and the earlier pending state unchanged.
            mainActivity?.showError(error, null)
        }
    }

    private fun sendCode() {
        val view = view ?: return
        val pending = SupercellId.getPendingLogin() ?: return
        val pin = view.findViewById<EditText>(R.id.code_field).text.toString().trim()
        if (pin.isEmpty()) {
            showFieldError("log_in_error_code_empty")
            return
        }
        view.findViewById<View>(R.id.code_button).isEnabled = false
        SupercellId.sharedServices.api.validateLoginCode(pending.email, pending.phone, pin).successUi { scidToken ->
            this.view?.findViewById<View>(R.id.code_button)?.isEnabled = true
            // Both records are cleared before loading or binding, so a later return to this screen
            // starts at the address step.
            SupercellId.clearPendingLogin()
            SupercellId.clearPendingRegistration()
            // Only an entry opened for Connect binds. Every other entry, including a missing one,
            // loads the account and remembers it.
            if (entry?.connect == true) {
                bind(scidToken, pending.email, pending.phone)
            } else {
                SupercellId.loadAccount(pending.email, pending.phone, scidToken, true)
            }
        }.failUi { error ->
            this.view?.findViewById<View>(R.id.code_button)?.isEnabled = true
            // On a wrong or failed code the pending login stays, so the player can retry from the
            // code step.
            mainActivity?.showError(error, null)
        }
    }

    /** Connect: the game binds its account (the token of the game's configuration) and answers. */
    private fun bind(scidToken: String, email: String?, phone: String?) {
        val gameToken = SupercellId.sharedServices.session.gameAccountToken ?: ""
        // The pending login is already cleared, so this shows the address step. The error line
        // then carries the binding status, replaced on success and cleared on failure.
        showStep()
        showFieldError("connect_binding")
        SupercellId.bindAccount(gameToken, scidToken, email, phone, true).successUi {
            showFieldError("connect_bound")
        }.failUi { error ->
            showFieldError("")
            mainActivity?.showError(error, null)
        }
    }

    /** One row per remembered account: its name loads it, its button forgets it after a confirmation. */
    private fun showAccounts() {
        val list = view?.findViewById<LinearLayout>(R.id.accounts) ?: return
        // Cleared first, so rebuilding after a forget does not duplicate rows.
        list.removeAllViews()
        for (account in SupercellId.getAccounts()) {
            val row = layoutInflater.inflate(R.layout.fragment_authentication_account, list, false)
            row.findViewById<TextView>(R.id.account_name).apply {
                // The label falls back from e-mail to phone to the account's id; a tap loads with
                // the stored token and skips the code steps.
                text = account.email ?: account.phone ?: account.supercellId
                setOnClickListener { SupercellId.loadAccount(account.email, account.phone, account.scidToken, true) }
            }
            row.findViewById<TextView>(R.id.account_forget).setOnClickListener { confirmForget(account) }
            list.addView(row)
        }
        view?.findViewById<View>(R.id.accounts_title)?.visibility = if (list.childCount > 0) View.VISIBLE else View.GONE
    }

    private fun confirmForget(account: IdAccount) {
        val dialog = ConfirmDialog.ConfirmBuilder("forget_account_title", "forget_account_btn", "cancel_btn")
            .setText("forget_account_text").build()
        // Runs only on the confirm button. It forgets the account by id and e-mail, then rebuilds
        // the list from storage.
        dialog.okCallback = {
            SupercellId.forgetAccount(account.supercellId, account.email)
            showAccounts()
        }
        mainActivity?.showPopup(dialog, "popupDialog")
    }
}
