/*
 * One callback whose Boolean result reports back to the caller after each change.
 */
package app.view.visibility

/**
 * A view told when the page holding it becomes visible or hidden. Returns the visibility it took.
 */
interface VisibilityListener {
    fun onVisibilityChanged(isVisible: Boolean): Boolean
}
