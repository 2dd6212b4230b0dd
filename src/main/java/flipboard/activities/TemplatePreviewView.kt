/*
 * Draws a scaled preview of a page template. It paints a gray background, then each area for the
 * chosen orientation as an inset rectangle, with the area's 1-based number centered in white. The
 * view's height follows the screen's aspect ratio.
 */
package flipboard.activities

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import app.toolkit.configurePaint
import app.toolkit.getScreenHeight
import app.toolkit.getScreenWidth
import flipboard.model.SectionPageTemplate
import flipboard.service.FlipboardManager

@SuppressLint("ViewConstructor")
internal class TemplatePreviewView(context: Context, private val template: SectionPageTemplate, private val portrait: Boolean, private val colorized: Boolean) : View(context) {
    private val paint: Paint

    init {
        paint = Paint()
        paint.textSize = 32 * resources.displayMetrics.density
        paint.typeface = FlipboardManager.getInstance().getDefaultTypeface()
        configurePaint(context, paint)
    }

    fun colorForIndex(i: Int): Int {
        // Cycles red, green and blue by i % 3 and changes the shade every three indices, staying
        // within 128..255. For example, i = 4 gives 4 / 3 * 60 % 128 + 128 = 188 green.
        val value = (i / 3 * 60 % 128 + 128)
        when (i % 3) {
            0 -> return Color.rgb(value, 0, 0)
            1 -> return Color.rgb(0, value, 0)
            else -> return Color.rgb(0, 0, value)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val width = width
        val height = height
        paint.color = Color.GRAY
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        var i = 0
        for (templateArea in template.getAreas(portrait)) {
            val x = templateArea.getX(portrait) * width
            val y = templateArea.getY(portrait) * height
            val x2 = x + templateArea.getWidth(portrait) * width
            val y2 = y + templateArea.getHeight(portrait) * height
            paint.color = if (colorized) colorForIndex(i) else Color.LTGRAY
            val padding = 2f
            canvas.drawRect(x + padding, y + padding, x2 - padding, y2 - padding, paint)
            paint.color = Color.WHITE
            val label = (++i).toString()
            // Dividing by padding (2) halves here: the label is centered horizontally on the area,
            // and its baseline sits half a text size below the area's middle.
            canvas.drawText(label, x + (x2 - x) / padding - paint.measureText(label) / padding, y + (y2 - y) / padding + paint.textSize / padding, paint)
        }
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val screenWidth = getScreenWidth()
        val screenHeight = getScreenHeight()
        // Long side over short side of the screen. For a 1080 by 1920 screen, width 300 gives
        // height 533 in portrait and 168 in landscape.
        val factor = Math.max(screenWidth, screenHeight) / Math.min(screenWidth, screenHeight).toFloat()
        if (portrait) {
            setMeasuredDimension(width, (width * factor).toInt())
        } else {
            setMeasuredDimension(width, (width / factor).toInt())
        }
    }
}
