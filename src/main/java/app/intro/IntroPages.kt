/*
 * Builds the tutorial's text pages and image pages as fragments configured only through argument
 * bundles. IntroPages.create and PageImages.fromAsset write those bundles, and the fragments read
 * them back in onViewCreated. When the text arguments are absent, the page falls back to the
 * welcome page's keys. The action button expects the pages to sit in a ViewPager with the id pager
 * inside the parent fragment's view.
 */
package app.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.util.mainActivity
import app.util.setAssetImage
import app.util.setTextKey
import com.sellerex.id.R
import com.sellerex.id.SupercellId

/**
 * A page of the tutorial: a title, a text and an action button, by localization key ("titleId",
 * "contentId", "actionBtnId"; the welcome page's keys without them). The button turns to the next
 * page; on the last one it ends the tutorial.
 */
class IntroFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_intro_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fragment without arguments reads an empty bundle, so every key falls back to its
        // welcome default.
        val arguments = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.intro_title).setTextKey(arguments.getString("titleId") ?: "tutorial_title_intro")
        view.findViewById<TextView>(R.id.intro_content).setTextKey(arguments.getString("contentId") ?: "tutorial_content_intro")
        view.findViewById<TextView>(R.id.intro_action_button).apply {
            setTextKey(arguments.getString("actionBtnId") ?: "tutorial_action_btn_intro")
            setOnClickListener {
                // The label is null when the page has no arguments.
                SupercellId.sharedServices.analytics.trackEvent("Intro", "click", arguments.getString("analyticsLabel"))
                val pager = parentFragment?.view?.findViewById<ViewPager>(R.id.pager)
                // Without a pager or an adapter the count is 0, which sends the click to skip.
                val count = pager?.adapter?.count ?: 0
                // For example, with 3 pages a click on page 0 or 1 moves on one page, and a click
                // on page 2 calls skip.
                if (pager != null && pager.currentItem < count - 1) {
                    pager.currentItem = pager.currentItem + 1
                } else {
                    mainActivity?.skip()
                }
            }
        }
    }
}

/** The tutorial's pages. */
object IntroPages {
    fun create(image: String, titleId: String, contentId: String, actionBtnId: String, analyticsLabel: String): IntroFragment =
        IntroFragment().apply {
            arguments = Bundle().apply {
                putString("image", image)
                putString("titleId", titleId)
                putString("contentId", contentId)
                putString("actionBtnId", actionBtnId)
                putString("analyticsLabel", analyticsLabel)
            }
        }
}

/** A picture of the tutorial's image strip: one image of the SDK's assets ("asset"). */
class PageImageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tutorial_image, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an asset argument, the image view keeps its layout's image.
        arguments?.getString("asset")?.let { view.findViewById<ImageView>(R.id.image).setAssetImage(it) }
    }
}

object PageImages {
    /**
     * Puts the asset name in the arguments under "asset", the key PageImageFragment reads.
     */
    fun fromAsset(name: String): PageImageFragment =
        PageImageFragment().apply { arguments = Bundle().apply { putString("asset", name) } }
}
