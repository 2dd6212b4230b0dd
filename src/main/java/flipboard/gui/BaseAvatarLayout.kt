/*
 * Gives custom layouts a base whose children always carry margin params. It adds helpers that turn
 * a measured child, a horizontal cursor and a vertical band into a placed view. Subclasses measure
 * children with measureAvatar or measureSlot in onMeasure. In onLayout they walk a cursor x across
 * the row, adding the width each helper returns. layoutStart and layoutInline handle right-to-left
 * layout by mirroring which edge x stands for.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/**
 * A ViewGroup that measures and places its children by hand. Children carry margin layout params.
 */
abstract class BaseAvatarLayout : ViewGroup {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** Measures a child at the size its layout params ask for. */
    protected fun measureAvatar(child: View, widthMeasureSpec: Int, heightMeasureSpec: Int) =
        measureChild(child, widthMeasureSpec, heightMeasureSpec)

    /** Measures a child with its margins, with nothing of the width used yet. */
    protected fun measureSlot(child: View, widthMeasureSpec: Int, heightMeasureSpec: Int) =
        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams): LayoutParams = MarginLayoutParams(p)

    /**
     * Together with the generate methods, this keeps every child's params margin-aware, which
     * measureChildWithMargins and the helpers rely on.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    companion object {
        /** Places a measured child with its left edge at [left], within [top]..[bottomLimit] by vertical gravity. */
        @JvmStatic
        fun place(child: View, left: Int, top: Int, bottomLimit: Int, gravity: Int) {
            val y = ViewLayoutHelper.verticalPosition(child, top, bottomLimit, gravity)
            child.layout(left, y, left + child.measuredWidth, y + child.measuredHeight)
        }
    }

    object ViewLayoutHelper {
        /**
         * Null for children whose params lack margins; the helpers then treat every margin as 0.
         */
        private fun View.margins() = layoutParams as? MarginLayoutParams

        /** Measured width plus horizontal margins; 0 for a GONE view. */
        fun measuredWidthOf(view: View): Int =
            if (view.visibility == View.GONE) 0 else view.measuredWidth + (view.margins()?.let { it.leftMargin + it.rightMargin } ?: 0)

        internal fun verticalPosition(view: View, top: Int, bottom: Int, gravity: Int): Int {
            val lp = view.margins()
            val h = view.measuredHeight
            // Centering ignores margins: top 0, bottom 100 and height 40 give y 30. TOP adds the
            // top margin, and BOTTOM subtracts the height and the bottom margin from the limit.
            return when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.TOP -> top + (lp?.topMargin ?: 0)
                Gravity.BOTTOM -> bottom - h - (lp?.bottomMargin ?: 0)
                else -> top + (bottom - top - h) / 2
            }
        }

        /** Places the view from its start edge at [x] (its left in LTR, its right in RTL); returns the width taken. */
        fun layoutStart(view: View, x: Int, top: Int, bottom: Int, gravity: Int, rtl: Boolean): Int {
            val width = measuredWidthOf(view)
            // A GONE view takes no width and is not laid out.
            if (width > 0) {
                val lp = view.margins()
                // Take a left margin of 4, a width of 50 and a right margin of 6, so the width
                // taken is 60. In LTR, x 10 places the view at 14..64. In RTL, x 100 places it at
                // 44..94, leaving the right margin up to 100.
                val left = if (rtl) x - width + (lp?.leftMargin ?: 0) else x + (lp?.leftMargin ?: 0)
                val y = verticalPosition(view, top, bottom, gravity)
                view.layout(left, y, left + view.measuredWidth, y + view.measuredHeight)
            }
            return width
        }

        /**
         * Places the view against [x] from the end side: ending at x in LTR, starting at x in RTL. Returns the
         * signed width taken (negative in LTR), so x plus the result is the view's far edge.
         */
        fun layoutInline(view: View, x: Int, top: Int, bottom: Int, gravity: Int, rtl: Boolean): Int {
            // Flips the direction. In LTR, x 100 and width 60 place the view at 44..94 and return
            // -60, so the next cursor is 40.
            val width = layoutStart(view, x, top, bottom, gravity, !rtl)
            return if (rtl) width else -width
        }

        fun layoutFull(view: View, left: Int, top: Int, right: Int, bottom: Int) = view.layout(left, top, right, bottom)
    }
}
