// Stand-in for the OM SDK's AdSession (outside code, shipped only to the SDK's partners): only the
// members ads/OmidSessions.kt calls. It keeps the session's settings and its ad view; no measurement
// leaves the device.
package com.iab.omid.library.flipboard.adsession;

import android.view.View;

import java.lang.ref.WeakReference;

public final class AdSession {
    final AdSessionConfiguration configuration;
    final AdSessionContext context;
    private WeakReference<View> adView = new WeakReference<>(null);

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    /**
     * The OM SDK throws here before Omid.activate; this stub never checks activation.
     */
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession(configuration, context);
    }

    /** The view the ad is measured on; held weakly so a session never keeps a screen alive. */
    public void registerAdView(View view) {
        adView = new WeakReference<>(view);
    }
}
