/*
 * Supplies PropertyDelegate callbacks for the face pile's size and overlap. Each starts from a dp
 * value converted to pixels, and any later change requests a new layout of the pile.
 */
package flipboard.gui.comments

import common.util.PropertyDelegate

/** The face pile's avatar size: 32dp at first; a change re-lays the pile out. */
class AvatarSizeCallback(private val view: OverlappingFacePileView) : PropertyDelegate.Callback<Int> {
    /**
     * At density 2 this is 64px.
     */
    override fun initialValue() = (32 * view.resources.displayMetrics.density).toInt()

    override fun onValueChanged(value: Int) = view.requestLayout()
}

/** How far neighbouring avatars overlap: 8dp at first, so a quarter of the default size. */
class AvatarOverlapCallback(private val view: OverlappingFacePileView) : PropertyDelegate.Callback<Int> {
    /**
     * At density 2 this is 16px, a quarter of the 64px default size.
     */
    override fun initialValue() = (8 * view.resources.displayMetrics.density).toInt()

    override fun onValueChanged(value: Int) = view.requestLayout()
}
