/*
 * A builder collects the URL, placeholder, circle crop and scale type, and into starts the load
 * for one view. Companion state serves all loaders: a two-thread fetch pool, a main-thread
 * handler, an 8 MiB bitmap cache, and a weak map from each view to the URL it last asked for. When
 * a fetch finishes, that map decides whether the bitmap still belongs on the view.
 */
package flipboard.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import flipboard.gui.FLMediaView
import flipboard.model.Image
import flipboard.model.ValidImage
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.AsyncSubject
import java.net.HttpURLConnection
import java.net.URL
import java.util.WeakHashMap
import java.util.concurrent.Executors

/**
 * Loads an image URL into a view: the placeholder shows at once, the image is fetched and decoded
 * on a background thread, optionally cropped to a circle, and set on the main thread. A view that
 * was given another image meanwhile keeps the newer one.
 */
class ImageLoader private constructor(private val context: Context) {
    private var url: String? = null
    private var placeholderRes = 0
    private var circle = false
    private var scaleType: ImageView.ScaleType? = null

    fun load(url: String?) = apply { this.url = url }

    fun load(image: Image?) = load(image?.originalURL)

    fun load(image: ValidImage?) = load(image?.originalURL)

    fun loadImage(image: Image?) = load(image)

    fun placeholder(drawableRes: Int) = apply { placeholderRes = drawableRes }

    fun circleCrop() = apply { circle = true }

    fun circle() = circleCrop()

    /** Scales the image to fill the view. */
    fun fit() = apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    /** Shows the image whole inside the view, never enlarged. */
    fun fitInside() = apply { scaleType = ImageView.ScaleType.CENTER_INSIDE }

    /**
     * Starts the load. The returned stream gives the bitmap once it is set on the view, or the
     * error when there is no URL or the fetch fails; the placeholder then stays.
     */
    fun into(view: View): Observable<Bitmap> {
        // An AsyncSubject emits only its last value, and only once completed, so each subscriber
        // gets the bitmap or the error once, even when it subscribes late.
        val result = AsyncSubject.create<Bitmap>()
        // Copied to a local, so the background task keeps this URL even if load is called again on
        // this builder.
        val url = url
        // Recorded before anything else, so a newer into on the same view wins. A null or empty
        // URL is recorded too, and it stops any earlier fetch from setting the view.
        pending[view] = url
        if (placeholderRes != 0) {
            setDrawable(view, ContextCompat.getDrawable(context, placeholderRes))
        }
        if (url.isNullOrEmpty()) {
            result.onError(IllegalArgumentException("no image url"))
            return result
        }
        // Circle crops are cached apart from the plain image, for example under "a.png" and
        // "circle:a.png".
        val key = if (circle) "circle:$url" else url
        cache.get(key)?.let {
            setBitmap(view, it)
            result.onNext(it)
            result.onComplete()
            return result
        }
        executor.execute {
            try {
                val bitmap = fetch(url).let { if (circle) cropCircle(it) else it }
                // Cached even if the view has moved on, so a later request for the same key is a
                // hit.
                cache.put(key, bitmap)
                mainHandler.post {
                    // Example: a recycled view asks for A and then for B. When A arrives, pending
                    // holds B, so A is cached and emitted but not shown.
                    if (pending[view] == url) {
                        setBitmap(view, bitmap)
                    }
                    result.onNext(bitmap)
                    result.onComplete()
                }
            } catch (e: Exception) {
                // Any failure, such as a bad status, a timeout or data that cannot be decoded,
                // reaches the stream on the main thread, and the view keeps its placeholder.
                mainHandler.post { result.onError(e) }
            }
        }
        return result
    }

    private fun setBitmap(view: View, bitmap: Bitmap) {
        when (view) {
            is ImageView -> {
                scaleType?.let { view.scaleType = it }
                view.setImageBitmap(bitmap)
            }
            is FLMediaView -> {
                scaleType?.let { view.scaleType = it }
                view.setBitmap(bitmap)
            }
            else -> view.background = BitmapDrawable(view.resources, bitmap)
        }
    }

    private fun setDrawable(view: View, drawable: android.graphics.drawable.Drawable?) {
        when (view) {
            is ImageView -> view.setImageDrawable(drawable)
            is FLMediaView -> view.setDrawable(drawable)
            else -> view.background = drawable
        }
    }

    companion object {
        private val executor = Executors.newFixedThreadPool(2)
        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * Weak keys let a discarded view be collected without its entry being removed.
         */
        private val pending = WeakHashMap<View, String?>()
        /**
         * Capacity counts bytes through sizeOf: 8 × 1024 × 1024 = 8,388,608. That fits exactly two
         * 1024×1024 ARGB bitmaps of 4 MiB each, and a third evicts the least recently used one.
         */
        private val cache = object : LruCache<String, Bitmap>(8 * 1024 * 1024) {
            override fun sizeOf(key: String, value: Bitmap) = value.byteCount
        }

        @JvmStatic
        fun with(context: Context) = ImageLoader(context)

        private fun fetch(url: String): Bitmap {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            try {
                if (connection.responseCode !in 200..299) {
                    throw java.io.IOException("HTTP ${connection.responseCode} for $url")
                }
                // decodeStream returns null for data it cannot decode, which becomes an
                // IOException.
                return connection.inputStream.use { BitmapFactory.decodeStream(it) }
                        ?: throw java.io.IOException("not an image: $url")
            } finally {
                connection.disconnect()
            }
        }

        private fun cropCircle(source: Bitmap): Bitmap {
            val size = minOf(source.width, source.height)
            val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
                setLocalMatrix(android.graphics.Matrix().apply {
                    // Example: a 200×100 source gives size 100 and shifts the shader by -50, 0, so
                    // the middle 100×100 square lands in the output.
                    setTranslate(-(source.width - size) / 2f, -(source.height - size) / 2f)
                })
            }
            val radius = size / 2f
            // A circle of radius size/2 at the centre leaves the corners of the ARGB output
            // transparent.
            Canvas(output).drawCircle(radius, radius, radius, paint)
            return output
        }
    }
}

fun imageLoader(context: Context) = ImageLoader.with(context)
