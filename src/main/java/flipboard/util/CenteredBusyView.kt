/*
 * Builds a FrameLayout holding one FLBusyView, set to a square size from a dimension resource and
 * centered by gravity, with its indeterminate drawable tinted from the accent attribute.
 */
package flipboard.util

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import app.util.ColorFilters
import app.res2.AttrRes
import app.res2.DimenValues
import flipboard.gui.FLBusyView

class CenteredBusyView(context: Context) : FrameLayout(context) {
    init {
        val progress = FLBusyView(context)
        val progressSize = progress.resources.getDimensionPixelSize(DimenValues.dimenLowerZ)
        val progressLayoutParams = LayoutParams(progressSize, progressSize)
        progressLayoutParams.gravity = Gravity.CENTER
        progress.layoutParams = progressLayoutParams

        // Resolved through the progress view's own context, so the tint follows that context's
        // theme.
        val progressFilter = ColorFilters.colorFilter(progress.context, AttrRes.colorAccent)
        progress.indeterminateDrawable.colorFilter = progressFilter

        addView(progress)
    }
}
