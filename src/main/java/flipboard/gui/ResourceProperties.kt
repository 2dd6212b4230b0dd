/*
 * Wraps a view and a dimension resource id so the pixel size is read only when needed.
 */
package flipboard.gui

import android.view.View

/** Resource values read from a view's resources when asked for. */
object ResourceProperties {
    /**
     * value calls getDimensionPixelSize on every access, so it always follows the view's current
     * resources.
     */
    class Dimen(private val view: View, private val resId: Int) {
        val value: Int
            get() = view.resources.getDimensionPixelSize(resId)
    }

    fun dimen(view: View, resId: Int) = Dimen(view, resId)
}
