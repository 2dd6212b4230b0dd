/*
 * Snaps a vertical RecyclerView to the allowed child whose centre is nearest the centre of the
 * list, rather than to a child's edge. findSnapView measures every child through a cached vertical
 * OrientationHelper and skips those rejected by canSnapToChild. onFling always declines, so
 * RecyclerView flings normally and SnapHelper snaps once scrolling settles.
 */
package app.feed

import android.view.View

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Helper that snaps based on the center of the child rather than edges
 */
class CenterSnapHelper(private val canSnapToChild: (View) -> Boolean) : LinearSnapHelper() {
    /**
     * Cached and reused until getLayoutManager() is no longer the same instance as the layout manager passed in.
     */
    private var orientationHelper: OrientationHelper? = null

    /**
     * The cached helper is reused only if it was built for this exact layout manager instance. It
     * is always a vertical helper, whatever the layout's orientation.
     */
    private fun getOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return orientationHelper?.takeIf { it.layoutManager === layoutManager } ?: OrientationHelper.createVerticalHelper(layoutManager).also {
            orientationHelper = it
        }
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (layoutManager.childCount == 0) {
            return null
        }
        val helper = getOrientationHelper(layoutManager)
        // With padding clipped, the centre is the middle of the padded area; for example,
        // startAfterPadding 20 and totalSpace 600 give 320. Otherwise it is half of the full end.
        val center = if (layoutManager.clipToPadding) helper.startAfterPadding + helper.totalSpace / 2 else helper.end / 2
        var closestChild: View? = null
        var minCenterDistance = Integer.MAX_VALUE
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i)
            if (child == null || !canSnapToChild(child)) {
                continue
            }
            // Decorated values include item decorations. For example, a start of 300 and a height
            // of 100 give a centre of 350, which is 30 from 320.
            val childCenter = helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2
            val distance = Math.abs(childCenter - center)
            // The strict comparison means that on equal distances the lower child index wins.
            if (distance < minCenterDistance) {
                closestChild = child
                minCenterDistance = distance
            }
        }
        // Null when every child was rejected, which leaves the list where it stopped.
        return closestChild
    }

    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
        return false
    }
}
