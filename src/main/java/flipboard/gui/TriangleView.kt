/*
 * Fills a path from the top corners to the bottom middle with an anti-aliased paint whose colour
 * setColor sets.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/** A triangle pointing down, filling the view's width. */
class TriangleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    fun setColor(color: Int) {
        paint.color = color
        // Redraws so the new colour shows right away.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The path is cleared on each draw, so it follows the current size and doesn't pile up old
        // shapes.
        path.reset()
        path.moveTo(0f, 0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width / 2f, height.toFloat())
        path.close()
        canvas.drawPath(path, paint)
    }
}
