/*
 * Extension functions that let ImageView and TextView call app.dispatch.ImageLoader's image,
 * localized text, spanned text and timestamp helpers on themselves, passing the view as the first
 * argument.
 */
package app.ui

import android.widget.ImageView
import android.widget.TextView
import app.dispatch.ImageLoader
import java.util.Date

/** app.dispatch.ImageLoader's view helpers in the form the banners call them. */
fun ImageView.setImage(fileName: String, useCache: Boolean) = ImageLoader.loadImage(this, fileName, useCache)

fun TextView.setLocalizedText(key: String, args: Map<String, String>?) = ImageLoader.setLocalizedText(this, key, args)

/**
 * The pairs are spread as varargs, and transform, which may be null, is passed by name.
 */
fun TextView.setLocalizedFormat(key: String, args: Array<Pair<String, CharSequence>>, transform: ((CharSequence) -> CharSequence)?) =
    ImageLoader.setSpannedText(this, key, *args, transform = transform)

fun TextView.setTimestamp(date: Date?) = ImageLoader.setTimestamp(this, date)
