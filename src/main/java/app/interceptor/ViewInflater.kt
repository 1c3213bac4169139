/*
 * Clones an existing LayoutInflater into a new context and resolves unqualified view tags by
 * trying framework widget packages in turn.
 */
package app.interceptor

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

/**
 * The layout inflater that InflaterContextWrapper hands out: the original inflater (its factories
 * included) in the wrapper's context; a bare view name is looked up in the framework's widget packages.
 */
class ViewInflater(original: LayoutInflater, newContext: Context, private val cloned: Boolean) :
    LayoutInflater(original, newContext) {
    /**
     * Clones stay ViewInflaters, so the prefix lookup still applies to inflaters cloned from this
     * one.
     */
    override fun cloneInContext(newContext: Context): LayoutInflater = ViewInflater(this, newContext, true)

    override fun onCreateView(name: String, attrs: AttributeSet?): View? {
        for (prefix in arrayOf("android.widget.", "android.webkit.", "android.app.")) {
            try {
                // A null view or a missing class moves on to the next prefix. For example,
                // "WebView" fails as android.widget.WebView and is found as
                // android.webkit.WebView.
                return createView(name, prefix, attrs) ?: continue
            } catch (e: ClassNotFoundException) {
            }
        }
        return super.onCreateView(name, attrs)
    }
}
