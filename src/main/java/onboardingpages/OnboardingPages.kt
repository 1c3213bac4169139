/*
 * Pages of an onboarding flow hosted in a FlowFragment. Each page inflates the same layout, sets
 * its title from a text key and shows its button only when it has a button key. Tapping the button
 * calls onNext, which by default just advances. NicknamePage saves the typed name instead, and
 * AvatarPage offers one button per avatar. Both advance only after save's profile update succeeds;
 * a failure is shown on the main activity and leaves the user on the page.
 */
package onboardingpages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.notification.failUi
import app.notification.successUi
import app.util.mainActivity
import app.util.setTextKey
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.util.JsonKey

/** An onboarding page: a title, its own views, and a button that leads on. */
abstract class OnboardingPage(private val titleKey: String, private val buttonKey: String?) : FlowPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_onboarding_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<android.widget.TextView>(R.id.onboarding_title).setTextKey(titleKey)
        view.findViewById<Button>(R.id.onboarding_next).apply {
            // AvatarPage passes no button key, so its button is hidden and choosing an avatar is
            // the only way on.
            visibility = if (buttonKey == null) View.GONE else View.VISIBLE
            setTextKey(buttonKey)
            setOnClickListener { onNext() }
        }
    }

    open fun onNext() = next()

    /**
     * Does nothing when the parent is not a FlowFragment, e.g. when the page is shown on its own.
     */
    fun next() {
        (parentFragment as? FlowFragment)?.goToNextPage()
    }

    /** Saves the name or the avatar to the profile, then leads on. */
    fun save(name: String?, avatar: String?) {
        // If mainActivity is null when the update fails, the error is shown nowhere and the page
        // stays.
        SupercellId.sharedServices.updateProfile(name, avatar).successUi { next() }.failUi { mainActivity?.showError(it, null) }
    }
}

class NicknamePage : OnboardingPage("onboarding_nickname_title", "onboarding_next_btn") {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<EditText>(R.id.onboarding_nickname).visibility = View.VISIBLE
    }

    override fun onNext() {
        // The text is trimmed, so "  Ann " is saved as "Ann", and a blank entry does nothing at
        // all.
        val name = requireView().findViewById<EditText>(R.id.onboarding_nickname).text.toString().trim()
        if (name.isNotEmpty()) save(name, null)
    }
}

class AvatarPage : OnboardingPage("onboarding_avatar_title", null) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.onboarding_content)
        // Adds one button per key of the remote configuration's avatars object, labelled with the
        // key itself; if the object is missing, no buttons are added.
        SupercellId.getRemoteConfiguration().json.optJSONObject(JsonKey.AVATARS.key)?.keys()?.forEach { avatar ->
            list.addView(Button(view.context).apply {
                text = avatar
                setOnClickListener { save(null, avatar) }
            })
        }
    }
}

/**
 * Pages with no views of their own: the button just advances.
 */
class ReadyPage : OnboardingPage("onboarding_ready_title", "onboarding_next_btn")

class InviteFriendsPage : OnboardingPage("onboarding_add_friends_title", "onboarding_done_btn")
