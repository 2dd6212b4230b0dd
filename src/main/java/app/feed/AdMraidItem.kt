/*
 * Wraps a companion ad result as a feed item whose card kind and full-bleed flag both follow the
 * ad's MRAID full-bleed setting.
 */
package app.feed

import flipboard.service.ads.DfpCompanionAdResult

internal class AdMraidItem(adHolder: DfpCompanionAdResult) : AdItem<DfpCompanionAdResult>(resolveType(adHolder), adHolder, isFullBleed(adHolder)) {
    companion object {
        fun resolveType(adHolder: DfpCompanionAdResult): CardType.Kind.Value = if (isFullBleed(adHolder)) CardType.Kind.Value.AD_MRAID_FULL_PAGE else CardType.Kind.Value.AD_MRAID

        fun isFullBleed(adHolder: DfpCompanionAdResult): Boolean = adHolder.ad.item.isMraidFullBleed
    }
}
