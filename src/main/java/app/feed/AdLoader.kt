/*
 * AdViewHolder hands each ad row's container to load, which rebuilds the container's content from
 * scratch, and calls onAdShown to report the impression through FeedService. Both paths start an
 * OMID measurement session on the view they build, after that view is in the container. The click
 * listener goes on the container itself, so it covers either kind of content.
 */
package app.feed

import ads.OmidSessions
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import app.res2.StringRes
import flipboard.activities.FlipboardActivity
import flipboard.gui.FLMediaView
import flipboard.model.Ad
import flipboard.model.toValidImage
import flipboard.service.FLAdManager
import flipboard.service.FeedService
import flipboard.util.ImageLoader

/**
 * Shows the ads the feed service placed: an MRAID ad runs its script in a web view, any other ad
 * shows its item's image and title under a label. Reports each ad's impression once it is seen.
 */
class AdLoader(private val activity: FlipboardActivity, private val feedService: FeedService) {

    fun load(ad: Ad, container: ViewGroup) {
        // A recycled container still holds the previous ad's views; clearing first keeps two ads
        // from stacking.
        container.removeAllViews()
        val item = ad.item
        val script = item?.getScript()
        if (item != null && item.isMraidAd() && script != null) {
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            // The ad's markup passes through OmidSessions.injectOmidScript before it is loaded,
            // and JavaScript is switched on first so both the ad and that script can run.
            webView.loadDataWithBaseURL(null, OmidSessions.injectOmidScript(activity, script), "text/html", "utf-8", null)
            // A full-page row has a fixed height to fill; any other takes the 250dp MRAID box.
            val fullPage = (container.layoutParams?.height ?: 0) > 0
            // CardType gives full-page rows a fixed positive height; other rows are wrap-content.
            // For a non-full-page row at density 2.0 the box is 500 px tall.
            val height = if (fullPage) ViewGroup.LayoutParams.MATCH_PARENT else (250 * activity.resources.displayMetrics.density).toInt()
            container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, height)
            OmidSessions.createWebViewSession(webView)
        } else {
            // 16dp in pixels; the image below reuses it at ten times, giving a 160dp tall image,
            // 480 px at density 3.0.
            val padding = (16 * activity.resources.displayMetrics.density).toInt()
            val card = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(padding, padding, padding, padding)
            }
            card.addView(TextView(activity).apply { setText(StringRes.feed_ad_label) })
            item?.image?.toValidImage()?.let { image ->
                val imageView = FLMediaView(activity)
                card.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, 10 * padding)
                ImageLoader.with(activity).load(image).into(imageView)
            }
            card.addView(TextView(activity).apply { text = item?.title })
            container.addView(card, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            OmidSessions.createNativeSession(card, activity, ad.vendor_verification_scripts, ad.isVast)
        }
        // A tap opens the advertised page.
        container.setOnClickListener {
            item?.sourceURL?.let { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }
    }

    /**
     * Reports with status SHOWN and the ad's own impression URLs; AdViewHolder calls it on bind
     * and again from onScrollSettled.
     */
    fun onAdShown(ad: Ad) {
        feedService.trackImpression(ad, ad.impression_tracking_urls, FLAdManager.AdStatus.SHOWN)
    }
}
