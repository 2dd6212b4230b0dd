/*
 * Shows a fixed paywall label whose colours and text size are recomputed whenever either style
 * flag is set. init applies the defaults: dark-grey text, no background, 12sp.
 */
package flipboard.gui.component

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.res2.StringRes

/** A badge marking content behind a paywall; lighter over images, smaller in small tiles. */
class PaywallIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    /** Drawn over an image. The accessors are renamed so they don't clash with View.getOverlay(). */
    @get:JvmName("isOverlayStyle")
    @set:JvmName("setOverlayStyle")
    var overlay = false
        set(value) {
            field = value
            // Each assignment restyles the view, even if the value hasn't changed.
            updateStyle()
        }

    var useSmallVariant = false
        set(value) {
            field = value
            updateStyle()
        }

    init {
        setText(StringRes.paywall_label)
        updateStyle()
    }

    private fun updateStyle() {
        setTextColor(if (overlay) Color.WHITE else Color.DKGRAY)
        // An overlay badge gets white text on partly transparent black, so it stays readable over
        // an image.
        setBackgroundColor(if (overlay) Color.argb(160, 0, 0, 0) else Color.TRANSPARENT)
        // Sizes are in sp: 10 for the small variant, 12 otherwise.
        textSize = if (useSmallVariant) 10f else 12f
    }
}
