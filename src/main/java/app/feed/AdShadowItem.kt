/*
 * Wraps a companion ad result as a feed item of the ad shadow kind.
 */
package app.feed

import flipboard.service.ads.DfpCompanionAdResult

internal class AdShadowItem(adHolder: DfpCompanionAdResult) : AdItem<DfpCompanionAdResult>(CardType.Kind.Value.AD_SHADOW, adHolder)
