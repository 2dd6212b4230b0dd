/*
 * requestAd builds one GET to the ads endpoint on an IO thread and turns its answer into an
 * AdHolder; trackImpression fires an ad's tracking URLs once, each tagged with the slot's outcome.
 */
package flipboard.service

import core.json.JsonSerializationWrapper
import flipboard.model.Ad
import flipboard.service.ads.DfpCompanionAdResult
import flipboard.util.Logger
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The client of the ad network (its stand-in answers from the content server's data folder):
 * asks for the ad of a feed slot and reports impressions.
 */
object FLAdManager {
    @JvmField
    val log: Logger = Logger.create("ads")

    /** An ad for a feed slot, with the ad to show instead if it is dropped. */
    open class AdHolder(@JvmField val ad: Ad, @JvmField val fallbackAd: Ad?)

    enum class AdStatus { SHOWN, SKIPPED, DROPPED }

    private class AdResponse {
        var ads: List<Ad>? = null
    }

    /** The ad network's answer for one slot: the first valid ad, the next one as its fallback. */
    fun requestAd(sectionId: String, params: Map<String, Any?>): Observable<AdHolder> =
        Observable.fromCallable {
            val text = Repository.http("GET", Repository.url("v1/ads", params + ("section" to sectionId)), null)
            // A null parse gives no ads, and invalid ads are filtered out before choosing: for
            // [invalid, B, C], B is shown and C is its fallback; for [B] the fallback is null.
            val ads = JsonSerializationWrapper.gson.fromJson(text, AdResponse::class.java)?.ads.orEmpty()
                .filter { it.isValid }
            val now = System.currentTimeMillis()
            // Every kept ad is stamped with the time of this answer.
            ads.forEach { it.time = now }
            // No valid ad makes the observable fail, which callers receive as an error.
            val ad = ads.firstOrNull() ?: throw NoSuchElementException("No ad for $sectionId")
            DfpCompanionAdResult(ad, ads.getOrNull(1)) as AdHolder
        }.subscribeOn(Schedulers.io())

    /** Calls the ad's tracking URLs once, telling the network how the slot ended. */
    fun trackImpression(ad: Ad, urls: List<String>?, status: AdStatus) {
        // Marked before any call goes out, so a second report of the same ad, with any status,
        // does nothing.
        if (ad.impressionLogged) return
        ad.impressionLogged = true
        val calls = urls.orEmpty().map { Repository.resolve(it) }
            .map { it + (if (it.contains('?')) "&" else "?") + "status=" + status.name.lowercase() }
        Observable.fromIterable(calls)
            .subscribeOn(Schedulers.io())
            .subscribe({ Repository.http("GET", it, null) }, { log.info("impression failed: $it") })
    }
}
