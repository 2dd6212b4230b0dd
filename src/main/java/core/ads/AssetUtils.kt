/*
 * One pure check that the centred, scaled crop of an ad asset keeps its safe zone, with no view or
 * image access.
 */
package core.ads

/**
 * Crop checks for ad image assets drawn centred in a view.
 */
object AssetUtils {
    /**
     * True when an asset scaled by [scale] and centred in the view keeps its safe zone visible.
     * [safeZone] is the centred share of each asset side, in percent, that must stay on screen;
     * 0 means the asset names no safe zone. Example: asset 1200x1200 at scale 1.6 in a 1080x1920
     * view shows 675 of 1200 columns (56%), so a safe zone of 50 passes and 60 does not.
     */
    @JvmStatic
    fun isSafeCrop(assetWidth: Int, assetHeight: Int, viewWidth: Int, viewHeight: Int, scale: Float, safeZone: Int): Boolean {
        if (safeZone <= 0 || assetWidth <= 0 || assetHeight <= 0 || scale <= 0f) {
            return false
        }
        val visibleWidth = minOf(assetWidth.toFloat(), viewWidth / scale)
        val visibleHeight = minOf(assetHeight.toFloat(), viewHeight / scale)
        // Visible size is capped at the asset's own, so an axis that fits the view counts as 100%.
        // Both axes must pass, and multiplying by 100 avoids dividing.
        return visibleWidth * 100 >= assetWidth * safeZone && visibleHeight * 100 >= assetHeight * safeZone
    }
}
