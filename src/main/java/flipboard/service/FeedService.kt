/*
 * requestAd fills pendingAds with at most one ad at a time, keyed by the feed position it waits
 * for; as the feed scrolls, getAdsToPlace moves the due ads to the feed through placeAd.
 * discardAds and reset clear the waiting ads, and release also cancels a request still running.
 */
package flipboard.service

import app.ads.AdOptions
import flipboard.activities.FlipboardActivity
import flipboard.gui.FloatingViewCoordinator
import flipboard.model.Ad
import flipboard.service.ads.DfpCompanionAdResult
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.TreeMap

/**
 * The ads of one feed: asks the ad network for the next slot's ad, keeps it until the user
 * scrolls to its slot, then has the feed place it ([placeAd]) and reports where it landed
 * ([placedAdsProvider] gives the feed's placed ads by adapter position).
 */
class FeedService(
    private val activity: FlipboardActivity,
    private val fullPageAds: Boolean,
    private val options: AdOptions,
    private val placedAdsProvider: () -> TreeMap<Int, FLAdManager.AdHolder>,
    private val placeAd: (FLAdManager.AdHolder) -> Unit,
) {
    /** Ads received and not yet placed, by the feed position they wait for. */
    private val pendingAds = TreeMap<Int, FLAdManager.AdHolder>()
    private val disposables = CompositeDisposable()
    private var requestInFlight = false
    /**
     * Counts the ads received since the last reset; each ad's position is its number in that
     * order, starting at 1.
     */
    private var adCount = 0

    /** Asks for the next slot's ad; it waits for the position its minimum item count sets. */
    fun requestAd(
        section: Section, remoteId: String, widthDp: Number, heightDp: Number, lastVisiblePosition: Int,
        placedAdCount: Int, isLandscape: Boolean, coordinator: FloatingViewCoordinator,
        brandSafetyKeys: (Boolean) -> Any?, adResponseComplete: Boolean,
    ) {
        // At most one request runs and none starts while an ad still waits, so ads are fetched one
        // slot ahead.
        if (requestInFlight || pendingAds.isNotEmpty()) return
        requestInFlight = true
        val params = mapOf(
            "width" to widthDp, "height" to heightDp, "position" to lastVisiblePosition, "pages" to placedAdCount,
            "landscape" to isLandscape, "fullPage" to fullPageAds, "keys" to brandSafetyKeys(adResponseComplete),
            "feedType" to section.feedType)
        disposables.add(FLAdManager.requestAd(remoteId, params)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ holder ->
                requestInFlight = false
                val ad = holder.ad
                ad.position = ++adCount
                // The wait position is the last visible position plus the ad's minimum item count,
                // each floored: last visible 10 and minimum 3 give 13; last visible -1 and minimum
                // 0 give 1.
                pendingAds[maxOf(lastVisiblePosition, 0) + maxOf(ad.min_items_before_shown, 1)] = holder
            }, { error ->
                requestInFlight = false
                FLAdManager.log.info("no ad for $remoteId: ${error.message}")
            }))
    }

    /**
     * Places the waiting ads whose position lies up to [to] (also one answered after the user passed
     * [from]) and answers the adapter positions they landed at, in ascending order.
     */
    fun getAdsToPlace(from: Int, fromInclusive: Boolean, to: Int, toInclusive: Boolean): Map<Int, FLAdManager.AdHolder> {
        // headMap is a live view of pendingAds, so clearing it below removes the due ads from the
        // map; toInclusive decides an ad keyed exactly at to, e.g. one waiting at 13 is placed for
        // to 13 only when inclusive.
        val due = pendingAds.headMap(to, toInclusive)
        if (due.isEmpty()) return emptyMap()
        val placing = due.values.toList()
        due.clear()
        placing.forEach(placeAd)
        // Looks up where the feed put each just-placed ad and returns those positions in ascending
        // order.
        return TreeMap(placedAdsProvider().filterValues { it in placing })
    }

    fun trackImpression(ad: Ad, urls: List<String>?, status: FLAdManager.AdStatus) {
        FLAdManager.trackImpression(ad, urls, status)
    }

    /** The feed dropped an ad (brand safety): it is reported, and its fallback placed if there is one. */
    fun dropAd(adHolder: FLAdManager.AdHolder, section: Section, coordinator: FloatingViewCoordinator) {
        // Reported only if the ad had no impression yet; the fallback takes over the dropped ad's
        // position number.
        FLAdManager.trackImpression(adHolder.ad, adHolder.ad.impression_tracking_urls, FLAdManager.AdStatus.DROPPED)
        adHolder.fallbackAd?.let { fallback ->
            fallback.position = adHolder.ad.position
            placeAd(DfpCompanionAdResult(fallback, null))
        }
    }

    /**
     * Forgets the waiting ads and answers the adapter positions of placed ads to remove: those
     * the user has not reached yet and those expired.
     */
    fun discardAds(lastVisiblePosition: Int): List<Int> {
        pendingAds.clear()
        val now = System.currentTimeMillis()
        // Descending so the caller can remove by index from the end without shifting the rest:
        // placed ads at 5, 20 and 30, last visible 25 and the ad at 5 expired give [30, 5].
        return placedAdsProvider().filter { (index, holder) -> index > lastVisiblePosition || holder.ad.isExpired(now) }
            .keys.sortedDescending()
    }

    /** A fresh load of the feed: ads start over. */
    fun reset() {
        pendingAds.clear()
        adCount = 0
        requestInFlight = false
    }

    fun release() {
        // Disposing the subscriptions keeps a late answer from adding to pendingAds.
        disposables.clear()
        pendingAds.clear()
    }
}
