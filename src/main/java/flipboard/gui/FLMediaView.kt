/*
 * Wraps a single image view that fills the frame. Callers and image loaders set the picture and
 * the scale type on the frame rather than on the image view.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * A frame that shows one image. Image loaders put their result into [imageView].
 */
open class FLMediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Crops to fill by default; scaleType reads and writes this view's setting.
     */
    val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    var scaleType: ImageView.ScaleType
        get() = imageView.scaleType
        set(value) {
            imageView.scaleType = value
        }

    fun setBitmap(bitmap: Bitmap?) = imageView.setImageBitmap(bitmap)

    fun setDrawable(drawable: Drawable?) = imageView.setImageDrawable(drawable)

    fun setImageResource(resId: Int) = imageView.setImageResource(resId)
}
