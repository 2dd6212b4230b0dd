/*
 * A PopupWindow whose content is a vertical LinearLayout holding an optional arrow above the
 * caller's view. The popup sizes to its content, drops down below the anchor, and calls onDismiss
 * whenever it closes.
 */
package flipboard.gui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

/**
 * A tip shown next to an anchor view, with an arrow of [arrowColor] pointing at the anchor when [showArrow].
 * [onDismiss] runs when it closes.
 */
class TooltipPopup(
    context: Context,
    private val anchor: View,
    contentView: View,
    private val orientation: Orientation,
    arrowColor: Int,
    showArrow: Boolean,
    backgroundColor: Int?,
    onDismiss: () -> Unit
) : PopupWindow(LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    enum class Orientation { VERTICAL }

    init {
        // This is the LinearLayout passed to the superclass constructor.
        val container = getContentView() as LinearLayout
        container.orientation = LinearLayout.VERTICAL
        if (showArrow) {
            val size = (12 * context.resources.displayMetrics.density).toInt()
            // The arrow is 24dp wide and 12dp tall. It is added before the content so it sits on
            // top, and the downward TriangleView is turned 180° so it points up at the anchor
            // below it.
            container.addView(TriangleView(context).apply { setColor(arrowColor); rotation = 180f }, LinearLayout.LayoutParams(size * 2, size))
        }
        container.addView(contentView)
        // With a null backgroundColor, the popup keeps its default background.
        backgroundColor?.let { setBackgroundDrawable(ColorDrawable(it)) }
        setOnDismissListener { onDismiss() }
    }

    fun setDismissOnTap(dismissOnTap: Boolean) {
        // Passing false sets a null listener, which removes tap-to-dismiss.
        getContentView().setOnClickListener(if (dismissOnTap) View.OnClickListener { dismiss() } else null)
    }

    /** Shows the tip below the anchor. */
    fun show() {
        showAsDropDown(anchor)
    }
}
