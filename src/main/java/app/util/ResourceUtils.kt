/*
 * Static Java entry points over this package's Context, TextView, preference and Rx extensions,
 * plus tablet detection and theme-boolean reads.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.toolbox.observeOnMain
import io.reactivex.rxjava3.core.Observable

/**
 * Resource, theme and preference look-ups.
 */
object ResourceUtils {
    @JvmStatic
    fun getStringOrNull(preferences: SharedPreferences, key: String): String? = preferences.getStringOrNull(key)

    /**
     * Either test suffices: a smallest width of at least 600 dp, or a screen-layout size class of
     * large or above, which includes xlarge.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
            context.resources.configuration.smallestScreenWidthDp >= 600 ||
                    (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /** A boolean of the theme, given as an attribute or a resource; [default] when it is not set. */
    @JvmStatic
    fun getThemeBoolean(context: Context, id: Int, default: Boolean): Boolean {
        // Unset attributes give the default, and so does any value that is not a boolean; a
        // boolean is true when its data is non-zero.
        val value = context.resolveValue(id) ?: return default
        return if (value.type == TypedValue.TYPE_INT_BOOLEAN) value.data != 0 else default
    }

    @JvmStatic
    fun getThemeColor(context: Context, id: Int): Int = context.getAttrColor(id)

    @JvmStatic
    fun getAttrColor(context: Context, attr: Int): Int = context.getAttrColor(attr)

    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    /** The colour, or null when the resource is not a colour. */
    @JvmStatic
    fun getColorOrNull(context: Context, colorRes: Int): Int? = try {
        // ContextCompat.getColor throws Resources.NotFoundException for an id that is not a
        // colour. Catching every Exception turns any other failure into null as well.
        ContextCompat.getColor(context, colorRes)
    } catch (e: Exception) {
        null
    }

    /**
     * The extension asserts non-null, so a drawable that cannot be loaded throws instead of coming
     * back null.
     */
    @JvmStatic
    fun getDrawable(context: Context, drawableRes: Int): Drawable = context.getDrawableCompat(drawableRes)

    @JvmStatic
    fun setTextOrGone(view: TextView, text: CharSequence?) = view.setTextOrHide(text)

    @JvmStatic
    fun <T : Any> observeOnMain(observable: Observable<T>): Observable<T> = observable.observeOnMain()
}
