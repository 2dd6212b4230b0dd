package flipboard.util

import android.view.View
import app.toolbox.binding.ViewBindings
import app.toolbox.unwrapContext
import flipboard.activities.FlipboardActivity
import h.a.a.b.o_2

fun <T> o_2<T>.bindTo(bindable: View): o_2<T> {
    return j(ViewBindings.forView(bindable))
}

fun <T> o_2<T>.bindTo(bindable: FlipboardActivity): o_2<T> {
    return j(ViewBindings.forActivity(bindable))
}

/**
 * Uses an `as` cast, so this throws if the unwrapped context is not a FlipboardActivity.
 */
val View.activity: FlipboardActivity get() = context.unwrapContext() as FlipboardActivity
