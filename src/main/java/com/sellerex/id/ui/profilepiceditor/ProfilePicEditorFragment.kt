/*
 * Shows one button per avatar name found under the avatars key of the remote configuration and
 * saves the chosen name to the profile. A tap calls updateProfile with only the avatar argument
 * given. Success goes back one page, while failure shows the error and stays on the page.
 */
package com.sellerex.id.ui.profilepiceditor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import app.notification.failUi
import app.notification.successUi
import app.util.mainActivity
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.PageEntry
import com.sellerex.id.ui.entryCreator
import com.sellerex.id.util.JsonKey

/** Picks one of the configured avatars (remote configuration's "avatars") for the profile. */
class ProfilePicEditorFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile_pic_editor, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.avatar_list)
        val avatars = SupercellId.getRemoteConfiguration().json.optJSONObject(JsonKey.AVATARS.key)
        // A missing or non-object avatars entry gives no buttons; the buttons follow the JSON
        // object's key order.
        avatars?.keys()?.forEach { name ->
            list.addView(Button(view.context).apply {
                text = name
                // Each button saves its own key name, so the button text and the saved value are
                // always the same string.
                setOnClickListener { save(name) }
            })
        }
    }

    private fun save(avatar: String) {
        SupercellId.sharedServices.updateProfile(null, avatar)
            .successUi { mainActivity?.navigateBack() }
            .failUi { mainActivity?.showError(it, null) }
    }

    class BackStackEntry : PageEntry() {
        override fun getBodyFragmentClass(): Class<out BaseFragment> = ProfilePicEditorFragment::class.java

        companion object {
            @JvmField
            val CREATOR = entryCreator { BackStackEntry() }
        }
    }
}
