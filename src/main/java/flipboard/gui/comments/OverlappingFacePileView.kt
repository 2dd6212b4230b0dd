/*
 * Lays out up to 20 avatars in a single row, each shifted right by avatarSize minus avatarOverlap
 * so that neighbours overlap. setFacePileList creates image views as needed, loads each entry's
 * image, hides the extras and requests layout. onMeasure hides avatars that do not fit the width
 * and sizes the view to the visible row, and onLayout places the visible ones from left to right.
 */
package flipboard.gui.comments

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import app.res2.DimenValues
import common.util.PropertyDelegate
import flipboard.gui.BaseAvatarLayout
import flipboard.gui.FLMediaView
import flipboard.gui.ResourceProperties
import flipboard.gui.section.AvatarImageLoader

class OverlappingFacePileView(context: Context, attrs: AttributeSet) : BaseAvatarLayout(context, attrs) {
    var avatarSize: Int by PropertyDelegate(AvatarSizeCallback(this))
    private var avatarOverlap: Int by PropertyDelegate(AvatarOverlapCallback(this))
    /**
     * Step between the left edges of avatars; e.g. size 40 with overlap 10 gives 30.
     */
    private val avatarSpacing get() = avatarSize - avatarOverlap
    private val borderThicknessProperty = ResourceProperties.dimen(this, DimenValues.avatarBorderThickness)
    private val borderThicknessPx: Int get() = borderThicknessProperty.value
    private var facePileBorderColor: Int = Color.WHITE

    private var facePileList: List<FacePileEntry> = emptyList()
    private val avatarViewList = mutableListOf<FLMediaView>()

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Bottom bound relative to the view's own top, used with paddingTop to centre each avatar
        // vertically.
        val bottomLimit = b - t - paddingBottom
        var horizontalOffset = paddingLeft

        val size = avatarViewList.size
        for (i in 0 until size) {
            val image = avatarViewList[i]
            if (image.visibility == GONE) {
                continue
            }
            BaseAvatarLayout.place(image, horizontalOffset, paddingTop, bottomLimit, Gravity.CENTER)
            horizontalOffset += (avatarSpacing)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val totalWidth = (View.MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight).coerceAtLeast(0)

        // The first avatar takes a full avatarSize and each further one a step, so e.g. width 130,
        // overlap 10 and step 30 give (130 - 10) / 30 = 4.
        val maxAvatars = (totalWidth - avatarOverlap) / avatarSpacing

        val size = avatarViewList.size
        for (i in 0 until size) {
            val image = avatarViewList[i]
            // Avatars beyond the fit are set GONE here; only setFacePileList makes them VISIBLE
            // again.
            if (i >= maxAvatars) {
                image.visibility = GONE
            }

            if (image.visibility == GONE) {
                continue
            }

            measureAvatar(image, widthMeasureSpec, heightMeasureSpec)
        }
        // Width of the visible pile, bounded by list size, view count and fit: with 4 avatars, (4
        // - 1) * 30 + 40 = 130.
        val overlapWidth = (facePileList.size.coerceAtMost(size).coerceAtMost(maxAvatars) - 1) * avatarSpacing + avatarSize

        val width = overlapWidth + paddingLeft + paddingRight
        setMeasuredDimension(width, avatarSize + paddingTop + paddingBottom)
    }

    fun setFacePileBorderColor(borderColor: Int) {
        facePileBorderColor = borderColor
    }

    fun setFacePileList(list: List<FacePileEntry>) {
        facePileList = list
        // At most 20 views are created, however long the list is.
        val facePileCount = facePileList.size.coerceAtMost(20)

        // add new image views as necessary
        val numAvatarsToAdd = facePileCount - avatarViewList.size
        // Non-positive when enough views already exist, so the loop then adds none; views are
        // reused across calls and never removed.
        for (i in 0 until numAvatarsToAdd) {
            val facePileAvatarView = FLMediaView(context)
            facePileAvatarView.layoutParams = ViewGroup.MarginLayoutParams(avatarSize, avatarSize)
            avatarViewList.add(facePileAvatarView)
            addView(facePileAvatarView)
        }

        // assign the images
        avatarViewList.forEachIndexed { index, facePileAvatarView ->
            if (index < facePileCount) {
                facePileAvatarView.visibility = View.VISIBLE
                with(facePileList[index]) {
                    AvatarImageLoader.load(context, displayName, imageUrl, facePileAvatarView, avatarSize, borderThicknessPx, facePileBorderColor)
                }
            } else {
                facePileAvatarView.visibility = View.GONE
            }
        }

        // re-layout
        requestLayout()
    }

    class FacePileEntry(val displayName: String, val imageUrl: String?)

}
