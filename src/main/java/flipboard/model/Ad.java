/*
 * Models one ad as parsed from a feed response: its type strings, images, buttons, hotspots,
 * tracking URLs and a wrapped FeedItem. It also carries client-side state (time, page, position,
 * loading time, mediation adapter) kept in transient fields, which Java serialization skips. Type
 * predicates compare ad_type with the constants, and the MRAID, DFP media and metric checks read
 * the wrapped item. getBestAssetToDisplay picks the image to render for a view size using the same
 * cover scale as Asset.getScaleFactor, and getHotspotScreenRectF maps hotspots into view pixels
 * with that scale. isValid rejects ads that lack data their type needs.
 */
package flipboard.model;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import flipboard.model.ads.AdSize;
import flipboard.service.ServiceLogger;
import flipboard.service.ads.DfpCompanionAdResult;
import flipboard.util.DeviceUtils;

import core.model.BaseModel;

import core.ads.AssetUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Ad extends BaseModel {
    public static final String AD_TYPE_INDUSTRY_STANDARD = "standard";
    public static final String IMPRESSION_REASON_BRAND_SAFETY_DROPPED = "brand_safety_dropped";
    public static final String IMPRESSION_REASON_BRAND_SAFETY_FLINT_AD = "brand_safety_flint_ad";
    public static final String IMPRESSION_REASON_BRAND_SAFETY_RETRY = "brand_safety_retry";
    public static final String SUB_TYPE_DFP_REDIRECT = "dfp_redirect";
    public static final String SUB_TYPE_FACEBOOK = "facebook";
    public static final String SUB_TYPE_MAGAZINE = "magazine";
    public static final String SUB_TYPE_NATIVE_ADX = "native_adx";
    public static final String TYPE_FACEBOOK_NATIVE_AD = "native_facebook";
    public static final String TYPE_FULL_PAGE = "full-page";
    public static final String TYPE_GOOGLE_NATIVE_AD = "native_google";
    public static final String TYPE_NATIVE_AD = "native";
    public static final String TYPE_NO_AD = "no-ad";
    public static final String TYPE_VAST = "video";
    /**
     * Maps mediation adapter class names to short network labels. isDfpMediationAd treats any
     * adapter class found here as mediation. The map is static and filled once in the static
     * block.
     */
    public static final ArrayMap<String, String> MEDIATION_ADAPTER_CLASS_NAMES = new ArrayMap<>();
    public List<Asset> assets;
    public ButtonInfo button_info;
    public List<String> click_tracking_urls;
    public String click_value;
    public List<CompanionAds> companion_ads;
    public transient DfpCompanionAdResult dfp_companion_ad;
    public boolean deeplink_clicks;
    public String flcpm;
    public String flint_ad_id;
    public String flint_bidder;
    public String impressionReason;
    public List<String> impression_tracking_urls;
    public String impression_value;
    public boolean impressionLogged;
    public FeedItem item;
    /**
     * Starts at 0 and is only changed through setLoadingTime.
     */
    private transient long loadingTime;
    public AdMetricValues metric_values;
    private transient String mediationAdapterClassName;
    public String no_ad_impression_value;
    public Boolean opensdk_preembedded;
    private transient int page;
    private transient int position;
    public String sub_type;
    /**
     * Holds 0 until setTime is called. isExpired treats 0 as never expiring, so an ad whose time
     * was never set stays usable.
     */
    private transient long time;
    public int ad_id;
    public String ad_type;
    public int min_items_before_shown;
    public int min_pages_before_shown;
    public String placement_id;
    public String brandsafety;
    public VideoInfo video_info;
    public List<VendorVerification> vendor_verification_scripts;

    static {
        MEDIATION_ADAPTER_CLASS_NAMES.put("com.google.ads.mediation.facebook.FacebookAdapter", "facebook");
        MEDIATION_ADAPTER_CLASS_NAMES.put("com.google.ads.mediation.inmobi.InMobiAdapter", "inmobi");
        MEDIATION_ADAPTER_CLASS_NAMES.put("com.mopub.mobileads.dfp.adapters.MoPubAdapter", "mopub");
    }

    /**
     * One image of an ad. width and height are its pixel size; hot_spots are given in those pixel
     * coordinates.
     */
    public static class Asset extends BaseModel {
        public boolean allowLetterbox;
        public String dfp_asset_id;
        public transient Drawable drawable;
        public int height;
        public List<Ad.HotSpot> hot_spots;
        public int safe_zone;
        public String url;
        public int width;

        /**
         * The asset is centered in the view, and each hotspot's offset from the asset center is
         * scaled. Example: for an asset of 1000x500 in a 500x500 view, scale is 1. A hotspot at
         * x=600, y=250 with size 100x50 maps to left=250+(600-500)*1=350, top=250+(250-250)*1=250,
         * giving the rect 350,250,450,300.
         */
        public RectF getHotspotScreenRectF(Ad.HotSpot hotSpot, float scale, int width, int height) {
            float left = width / 2.0f + (hotSpot.x - this.width / 2.0f) * scale;
            float top = height / 2.0f + (hotSpot.y - this.height / 2.0f) * scale;
            return new RectF(left, top, hotSpot.width * scale + left, hotSpot.height * scale + top);
        }

        /**
         * Returns the scale that makes the asset cover the whole view, cropping its longer side.
         * If the asset is wider in aspect than the view, the heights are matched; otherwise the
         * widths are. Example: an asset of 1000x500 (aspect 2) in a 500x500 view (aspect 1) uses
         * 500/500=1. A zero height gives an infinite or NaN float, not an exception.
         */
        public float getScaleFactor(int width, int height) {
            float viewAspect = (float) width / height;
            return (float) this.width / this.height > viewAspect ? (float) height / this.height : (float) width / this.width;
        }

        public boolean hasImage() {
            // The image counts as present if a URL is given or a drawable is already loaded.
            return !TextUtils.isEmpty(this.url) || this.drawable != null;
        }
    }

    public static class ButtonInfo extends BaseModel {
        public List<Ad.Button> buttons;
        public boolean disable_gradient;
    }

    public static class Button extends BaseModel {
        public String color;
        public String click_url;
        public String click_value;
        public String icon_url;
        public String text;
        public boolean video_supported;

        public Button() {
            // Black is the default when the response has no color. getColor throws
            // IllegalArgumentException if the string cannot be parsed as a color.
            this.color = "#000000";
        }

        public int getColor() {
            return Color.parseColor(this.color);
        }
    }

    public static class HotSpot extends BaseModel {
        public List<String> click_tracking_urls;
        public String click_url;
        public String click_value;
        public int height;
        public String id;
        public boolean video_supported;
        public int width;
        public int x;
        public int y;
    }

    public static class VideoInfo extends BaseModel {
        public AdMetricValues metric_values;
        public String url;
        public boolean vertical;
    }

    public Ad() {
        // -1 is the default when the response gives no minimum page count.
        this.min_pages_before_shown = -1;
        this.opensdk_preembedded = false;
        this.vendor_verification_scripts = new ArrayList<>();
        this.deeplink_clicks = false;
        this.impressionLogged = false;
        this.loadingTime = 0L;
    }

    public boolean isNative() {
        // Treats plain native, Facebook native, Google native, video and the industry-standard
        // type as native; a null type is never native.
        return this.ad_type != null && (this.ad_type.equals(TYPE_NATIVE_AD) || isFacebookAd() || this.ad_type.equals(TYPE_GOOGLE_NATIVE_AD) || isVast() || this.ad_type.equals(AD_TYPE_INDUSTRY_STANDARD));
    }

    public boolean isNoAd() {
        // A missing ad_type counts as no ad, just as the explicit no-ad type does.
        return this.ad_type == null || this.ad_type.equals(TYPE_NO_AD);
    }

    public boolean isFullPage() {
        return this.ad_type != null && this.ad_type.equals(TYPE_FULL_PAGE);
    }

    public boolean isVast() {
        return this.ad_type != null && this.ad_type.equals(TYPE_VAST);
    }

    public boolean isFacebookAd() {
        return this.ad_type != null && this.ad_type.equals(TYPE_FACEBOOK_NATIVE_AD);
    }

    public boolean isDfpMediationAd() {
        // An adapter class that was never set, or is not in the map, looks up to null, so such an
        // ad is not mediation.
        return Ad.MEDIATION_ADAPTER_CLASS_NAMES.get(getMediationAdapterClassName()) != null;
    }

    private boolean isDfpNativeMediationAd() {
        // A native mediation ad needs a wrapped item carrying a unified native ad, plus a known
        // mediation adapter.
        if (this.item == null || this.item.getDfpUnifiedNativeAd() == null || !isDfpMediationAd()) {
            return false;
        }
        return true;
    }

    public boolean isDfpVideoAd() {
        return this.item != null && this.item.getDfpMediaContent() != null && this.item.getDfpMediaContent().hasVideoContent();
    }

    public boolean isDfpPersistentVideo() {
        // An aspect ratio that stays 0 (no media content) or is 1 or more (square or landscape)
        // passes the shape check. Example: a portrait ratio of 0.5625 fails it.
        float aspectRatio = 0.0f;
        if (this.item != null && this.item.getDfpMediaContent() != null) {
            aspectRatio = this.item.getDfpMediaContent().getAspectRatio();
        }

        // A persistent video must have video content and must not be a native mediation ad.
        if (!this.isDfpVideoAd() || this.isDfpNativeMediationAd() || !(aspectRatio == 0.0f || aspectRatio >= 1.0f)) {
            return false;
        }

        return true;
    }

    // An ad expires ten minutes after its time was set.
    public boolean isExpired(long now) {
        // The ten minutes are counted as 600000, so now and time are in milliseconds. Example:
        // with time=1000000 and now=1600000 the ad is expired; with now=1599999 it is not.
        return time > 0L && now - time >= 600000L;
    }

    public boolean isThirdPartyNetworkAd() {
        // Putting the constant first lets a null sub_type compare false instead of throwing.
        return this.ad_type != null && (this.ad_type.equals(TYPE_GOOGLE_NATIVE_AD) || isFacebookAd() || SUB_TYPE_DFP_REDIRECT.equals(this.sub_type));
    }

    private boolean requiresPlacementId() {
        // Only Facebook native and Google native ads need a placement_id.
        if (!isFacebookAd() && !TYPE_GOOGLE_NATIVE_AD.equals(ad_type)) {
            return false;
        }
        return true;
    }

    /**
     * The checks are: a type is required, a placement id is required where the type needs one,
     * video ads need device video support, and MRAID ads need a script. An ad with no wrapped item
     * passes on type and placement alone.
     */
    public boolean isValid() {
        if (ad_type == null) {
            return false;
        }
        if (requiresPlacementId() && this.placement_id == null) {
            return false;
        }
        if (item != null) {
            if (item.isVast() && !DeviceUtils.isVideoSupported()) {
                return false;
            }

            if (item.isMraidAd() && item.getScript() == null) {
                return false;
            }
        }
        return true;
    }

    public String getImpressionValue() {
        // A no-ad response reports its own impression value when that value is non-empty; every
        // other case uses impression_value.
        if (this.isNoAd() && !TextUtils.isEmpty(no_ad_impression_value)) {
            return no_ad_impression_value;
        } else {
            return this.impression_value;
        }
    }

    // Prefers an asset that may be letterboxed or is safely cropped; otherwise falls back
    // to the asset needing the smallest scale, if unsafe cropping is allowed.
    public Asset getBestAssetToDisplay(int viewWidth, int viewHeight, boolean allowUnsafeCrop) {
        Asset fallbackAsset = null;
        Asset safeAsset = null;
        // A null asset list or a view size that is not positive skips the search, so the result is
        // null. Only full-page ads log that null result.
        if (this.assets != null && viewWidth > 0 && viewHeight > 0) {
            Iterator<Asset> iterator = this.assets.iterator();
            float bestSafeScale = Float.MAX_VALUE;
            float bestScale = Float.MAX_VALUE;

            while (iterator.hasNext()) {
                Asset candidate = iterator.next();
                if (candidate.hasImage()) {
                    int assetWidth = candidate.width;
                    int assetHeight = candidate.height;
                    float assetAspect = (float) assetWidth / assetHeight;
                    float viewAspect = (float) viewWidth / viewHeight;
                    // This is the same cover scale as Asset.getScaleFactor: for an asset of
                    // 600x300 in a 300x300 view, 2>1, so the scale is 300/300=1.
                    float scale = assetAspect > viewAspect ? (float) viewHeight / assetHeight : (float) viewWidth / assetWidth;

                    // A candidate that crops safely replaces the current pick whatever its scale,
                    // so the last such asset in the list wins. A letterbox-allowed candidate
                    // replaces the pick only when its scale is smaller than the best safe scale so
                    // far.
                    if ((scale < bestSafeScale && candidate.allowLetterbox) || AssetUtils.isSafeCrop(assetWidth, assetHeight, viewWidth, viewHeight, scale, candidate.safe_zone)) {
                        safeAsset = candidate;
                        bestSafeScale = scale;
                    }

                    // The fallback is the image asset with the smallest scale; the strict
                    // less-than keeps the first one when scales tie.
                    if (scale < bestScale) {
                        bestScale = scale;
                        fallbackAsset = candidate;
                    }
                }
            }
        }

        if (safeAsset != null) {
            return safeAsset;
        } else if (fallbackAsset != null && allowUnsafeCrop) {
            // The fallback is returned only when the caller allows unsafe cropping, and each such
            // use is logged with the view size and the ad.
            ServiceLogger.log.printf("using un-safely-cropped asset, because we couldn't find a safe one to display: %s %s %s", viewWidth, viewHeight, this);
            return fallbackAsset;
        } else {
            if (TYPE_FULL_PAGE.equals(ad_type)) {
                ServiceLogger.log.printf("couldn't find asset to display: %s %s %s", viewWidth, viewHeight, this);
            }
            return null;
        }
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    public void setMediationAdapterClassName(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public long getLoadingTime() {
        return loadingTime;
    }

    public void setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
    }

    public boolean is300x250Mraid() {
        // A plain MRAID ad is checked by its single declared size. A DFP MRAID ad matches if any
        // of its listed sizes is 300x250. With no wrapped item, or with neither kind of ad, the
        // result is false.
        if (item == null) {
            return false;
        }

        if (item.isMraidAd()) {
            AdSize adSize = item.getSize();
            return adSize != null && adSize.getWidth() == 300 && adSize.getHeight() == 250;
        } else if (item.isMraidAdx()) {
            List<DfpAdSize> dfpAdSizes = item.getDfp_ad_sizes();
            if (dfpAdSizes != null && !dfpAdSizes.isEmpty()) {
                Iterator<DfpAdSize> iterator = dfpAdSizes.iterator();
                while(true) {
                    if (!iterator.hasNext()) {
                        break;
                    } else {
                        DfpAdSize dfpAdSize = iterator.next();
                        if (dfpAdSize.getWidth() == 300 && dfpAdSize.getHeight() == 250) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean is300x600Mraid() {
        // Applies the same checks as is300x250Mraid, with 600 as the required height.
        if (item == null) {
            return false;
        }

        if (item.isMraidAd()) {
            AdSize adSize = item.getSize();
            return adSize != null && adSize.getWidth() == 300 && adSize.getHeight() == 600;
        } else if (item.isMraidAdx()) {
            List<DfpAdSize> dfpAdSizes = item.getDfp_ad_sizes();
            if (dfpAdSizes != null && !dfpAdSizes.isEmpty()) {
                Iterator<DfpAdSize> iterator = dfpAdSizes.iterator();
                while(true) {
                    if (!iterator.hasNext()) {
                        break;
                    } else {
                        DfpAdSize dfpAdSize = iterator.next();
                        if (dfpAdSize.getWidth() == 300 && dfpAdSize.getHeight() == 600) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ButtonInfo getButtonInfo() {
        return this.button_info;
    }

    public AdMetricValues getMetricValues() {
        // The ad's own metric values take precedence; otherwise those of the wrapped item are
        // used, and the result is null when both are missing.
        if (this.metric_values != null) {
            return this.metric_values;
        }
        if (this.item != null) {
            return this.item.getAdMetricValues();
        }
        return null;
    }
}
