/*
 * Sets text and visibility together, so a missing text leaves no blank gap.
 */
package app.util

import android.view.View
import android.widget.TextView

/** Shows [text], or hides the view (GONE) when the text is null or empty. */
fun TextView.setTextOrHide(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}

/**
 * An extension has the same JVM signature as a function that takes its receiver first, so this one
 * needs its own JVM name.
 */
@JvmName("setTextOrHideOn")
fun setTextOrHide(view: TextView, text: CharSequence?) = view.setTextOrHide(text)

fun formatString(format: String, vararg args: Any?): String = String.format(format, *args)
