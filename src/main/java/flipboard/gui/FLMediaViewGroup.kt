/*
 * Rebuilds its children on each setMediaItems call. It adds one equal-weight media view per item,
 * up to an optional limit, and loads each image through the image loader.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import flipboard.model.ValidImage
import flipboard.util.ImageLoader

/** A row of images sharing the width equally. */
class FLMediaViewGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    sealed class MediaItem {
        class ImageItem(val image: ValidImage) : MediaItem()
    }

    /** Shows the items' images; the two trailing arguments (a click handler and a size hint) are optional. */
    fun setMediaItems(items: List<MediaItem>, onClick: ((MediaItem) -> Unit)?, maxItems: Int?) {
        removeAllViews()
        // 2dp in pixels, for example 6px at density 3. Every item, the last included, gets it as
        // its end margin.
        val spacing = (2 * resources.displayMetrics.density).toInt()
        // A null limit shows every item.
        for (item in items.take(maxItems ?: items.size)) {
            val view = FLMediaView(context)
            if (item is MediaItem.ImageItem) ImageLoader.with(context).load(item.image).into(view)
            onClick?.let { click -> view.setOnClickListener { click(item) } }
            addView(view, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply { marginEnd = spacing })
        }
    }
}
