/*
 * Stacks an image, a title band and a corner icon in a frame that is forced square by its width.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import flipboard.model.TocSection
import flipboard.util.ImageLoader

/** A square tile of a section: its image, its title along the bottom and an icon in the corner. */
class MagazineTileView(context: Context) : FrameLayout(context) {
    private val image = FLMediaView(context)
    private val title = TextView(context).apply {
        setTextColor(Color.WHITE)
        // Black at alpha 128 of 255, about half see-through, so the title reads over any image.
        setBackgroundColor(Color.argb(128, 0, 0, 0))
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }
    private val icon = ImageView(context)

    init {
        // Gray shows wherever the image leaves the tile uncovered.
        setBackgroundColor(Color.GRAY)
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(title, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        val iconSize = (24 * resources.displayMetrics.density).toInt()
        addView(icon, LayoutParams(iconSize, iconSize, Gravity.TOP or Gravity.END))
    }

    /**
     * Passing the width spec for both dimensions makes the height equal the width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = super.onMeasure(widthMeasureSpec, widthMeasureSpec)

    /** Shows the section, with the drawable that the theme attribute [iconAttr] names as its icon. */
    fun bindSection(tocSection: TocSection, iconAttr: Int) {
        title.text = tocSection.title
        ImageLoader.with(context).load(tocSection.image).into(image)
        val value = TypedValue()
        // An attribute the theme doesn't resolve gives resource 0, which leaves the icon empty.
        icon.setImageResource(if (context.theme.resolveAttribute(iconAttr, value, true)) value.resourceId else 0)
    }
}
