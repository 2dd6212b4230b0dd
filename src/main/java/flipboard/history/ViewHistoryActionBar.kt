/*
 * Inflates the view history action bar layout into itself and exposes its back button, clear
 * button and title view through getters, leaving click handling and title text to the caller. It
 * also sets its own background color and elevation.
 */
package flipboard.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.res2.ColorRes
import app.res2.DimenValues
import app.res2.IdRes
import app.res2.LayoutRes
import app.util.ResourceUtils

/**
 * Basic action bar for the view history page.
 */
class ViewHistoryActionBar(context: Context) : FrameLayout(context) {

    /**
     * Looked up once in init from the inflated layout; the getters return these same instances.
     */
    private val backButtonView: View
    private val clearButtonView: View
    private val titleView: TextView

    init {
        // Inflating with this view as root attaches the layout's children to the frame, which is
        // why findViewById on the following lines finds them.
        LayoutInflater.from(context).inflate(LayoutRes.view_history_action_bar, this)
        backButtonView = findViewById<View>(IdRes.view_history_action_bar_back_button)
        clearButtonView = findViewById<View>(IdRes.view_history_action_bar_clear_button)
        titleView = findViewById<TextView>(IdRes.view_history_action_bar_title_view)
        setBackgroundColor(ResourceUtils.getColor(context, ColorRes.background))
        setElevation(context.resources.getDimension(DimenValues.action_bar_elevation))
    }

    /**
     * The back button.
     */
    fun getBackButton(): View {
        return backButtonView
    }

    /**
     * The clear button.
     */
    fun getClearButton(): View {
        return clearButtonView
    }

    /**
     * The title.
     */
    fun getTitleView(): TextView {
        return titleView
    }
}
