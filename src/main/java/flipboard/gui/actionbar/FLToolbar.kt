/*
 * Extends the AppCompat Toolbar with a light-grey line one density-unit tall along the bottom
 * edge, drawn only while enabled.
 */
package flipboard.gui.actionbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

/** The app's toolbar, which can draw a divider line along its bottom edge. */
class FLToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Toolbar(context, attrs) {
    private val dividerPaint = Paint().apply { color = Color.LTGRAY }
    private var dividerEnabled = false

    fun setDividerEnabled(enabled: Boolean) {
        dividerEnabled = enabled
        // A ViewGroup that will not draw skips onDraw, so enabling must clear this flag or the
        // divider never appears.
        setWillNotDraw(!enabled)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (dividerEnabled) {
            val h = height.toFloat()
            // The line covers the bottom 1dp of the toolbar: at density 3, the last 3 pixels.
            canvas.drawRect(0f, h - resources.displayMetrics.density, width.toFloat(), h, dividerPaint)
        }
    }
}
