/*
 * Builds the tablet contents layout in code: a vertical rail of buttons, with the tile grid beside
 * it. Each button calls one open method. Profile, boards and explore show dialog fragments under
 * fixed tags, and the home button refreshes the grid and scrolls it to the top. saveState stores
 * the first visible tile position in a bundle, and restoreState scrolls back to that position.
 */
package flipboard.home

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.res2.StringRes
import flipboard.activities.FlipboardActivity
import flipboard.gui.toc.TileGrid

/**
 * The tablet contents screen: a rail of buttons (profile, boards, tiles, explore, notifications) beside
 * the grid of the user's sections. Profile, boards and explore open as dialogs over the grid.
 */
class TocPresenter(private val activity: FlipboardActivity, state: TileGrid.State) {
    private val tileGrid = TileGrid(activity, state)
    val contentView: View = LinearLayout(activity).apply {
        val rail = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        rail.addView(button(StringRes.toc_profile) { openProfile() })
        rail.addView(button(StringRes.toc_boards) { BoardDialogFragment().show(activity.supportFragmentManager, "toc_boards") })
        rail.addView(button(StringRes.nav_home) { openTilesPage() })
        rail.addView(button(StringRes.nav_explore) { openExplore(null) })
        rail.addView(button(StringRes.toc_notifications) { openNotifications() })
        addView(rail)
        // A width of zero with weight 1 gives the grid all the width the rail leaves.
        addView(tileGrid.view, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
    }

    /**
     * title is a string resource id, which setText resolves.
     */
    private fun button(title: Int, onClick: () -> Unit) = Button(activity).apply {
        setText(title)
        setOnClickListener { onClick() }
    }

    fun openProfile() = BoardPresenterFragment().show(activity.supportFragmentManager, "toc_profile")

    fun openTilesPage() {
        tileGrid.refresh()
        tileGrid.scrollToTop()
    }

    fun openExplore(extras: Bundle?) = SearchDialogFragment.newInstance(extras).show(activity.supportFragmentManager, "toc_explore")

    /** There is no notification service; the user is told so. */
    fun openNotifications() = activity.toaster.show(activity.getString(StringRes.toc_no_notifications))

    fun saveState(): Parcelable? = Bundle().apply {
        // Expects the grid's layout manager to be a LinearLayoutManager, since the cast fails
        // otherwise. The stored position is -1 when no tile is visible.
        putInt(KEY_POSITION, (tileGrid.view.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    fun restoreState(state: Parcelable) {
        (state as? Bundle)?.let { tileGrid.view.scrollToPosition(it.getInt(KEY_POSITION).coerceAtLeast(0)) }
    }

    companion object {
        private const val KEY_POSITION = "toc_first_visible"
    }
}
