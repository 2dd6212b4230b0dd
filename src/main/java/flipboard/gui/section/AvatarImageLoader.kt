/*
 * Static helpers for avatars: a fading gradient drawable, a round image loaded into an FLMediaView
 * over a coloured circle that shows as a ring, and the text of a metric.
 */
package flipboard.gui.section

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import app.res2.DrawableValues
import flipboard.gui.FLMediaView
import flipboard.model.Metric
import flipboard.util.ImageLoader

/** Avatars, their borders and the gradients and counts shown beside them. */
object AvatarImageLoader {
    /**
     * A gradient from [color] at the [gravity] edge (TOP or BOTTOM) to transparent at the other, eased over
     * [steps] colour stops.
     */
    @JvmStatic
    fun createGradientDrawable(color: Int, steps: Int, gravity: Int): Drawable {
        // There are at least two stops, because a gradient needs a start and an end and count - 1
        // is the divisor below.
        val count = steps.coerceAtLeast(2)
        val colors = IntArray(count) { i ->
            val fraction = 1f - i.toFloat() / (count - 1)
            // Alpha falls with the square of the fraction, so the fade eases. For alpha 255 and 3
            // steps, the stops get alpha 255, 63 and 0 and keep the colour's RGB.
            Color.argb((Color.alpha(color) * fraction * fraction).toInt(), Color.red(color), Color.green(color), Color.blue(color))
        }
        // Only a vertical gravity of BOTTOM puts the solid end at the bottom. TOP, CENTER or no
        // vertical gravity all give top-to-bottom.
        val orientation = if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM) {
            GradientDrawable.Orientation.BOTTOM_TOP
        } else {
            GradientDrawable.Orientation.TOP_BOTTOM
        }
        return GradientDrawable(orientation, colors)
    }

    /** Loads a round avatar of [size] pixels inside a ring of [borderPx] in [borderColor]. */
    @JvmStatic
    fun load(context: Context, displayName: String, imageUrl: String?, view: FLMediaView, size: Int, borderPx: Int, borderColor: Int) {
        // The display name also serves as the view's accessibility description.
        view.contentDescription = displayName
        view.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(borderColor)
            setSize(size, size)
        }
        // Padding by borderPx insets the image, so the oval background shows around it as the
        // ring.
        view.setPadding(borderPx, borderPx, borderPx, borderPx)
        ImageLoader.with(context).circleCrop().placeholder(DrawableValues.avatar_placeholder).load(imageUrl).into(view)
    }

    /** A count and what it counts, e.g. "1.2K Followers"; null without a value. */
    @JvmStatic
    fun formatMetric(context: Context, metric: Metric): CharSequence? =
        metric.value?.let { value -> listOfNotNull(value, metric.displayName).joinToString(" ") }
}
