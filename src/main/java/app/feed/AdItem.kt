/*
 * Wraps an ad holder as a feed row; CardType.placeAd sets drift when it inserts the ad.
 */
package app.feed

import flipboard.service.FLAdManager

/**
 * A feed row holding an ad. drift is how many rows below its intended slot the ad was placed.
 */
open class AdItem<T : FLAdManager.AdHolder>(
    viewType: CardType.Kind.Value,
    val adHolder: T,
    val isFullBleed: Boolean = false
) : PackageItem(viewType, false, false, false) {
    var drift: Int = 0
}
