package flipboard.service.ads

import flipboard.model.Ad
import flipboard.service.FLAdManager

/** An ad the ad network answered for a feed slot, with the ad shown if it cannot be. */
class DfpCompanionAdResult(ad: Ad, fallbackAd: Ad?) : FLAdManager.AdHolder(ad, fallbackAd)
