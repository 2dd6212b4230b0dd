// Stand-in for the OM SDK's AdSessionContext (outside code, shipped only to the SDK's partners):
// only the factories ads/OmidSessions.kt calls.
package com.iab.omid.library.flipboard.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {
    final Partner partner;
    final WebView webView;
    final String omidJsScript;
    final List<VerificationScriptResource> verificationScriptResources;
    final String contentUrl;
    final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String omidJsScript,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl,
            String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.omidJsScript = omidJsScript;
        this.verificationScriptResources = verificationScriptResources;
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    /** For an ad drawn in a web view that already carries the script. */
    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView,
            String contentUrl, String customReferenceData) {
        // Neither factory checks its arguments; the OM SDK throws on a null partner or web view
        // and on custom reference data over 256 characters.
        return new AdSessionContext(partner, webView, null, new ArrayList<VerificationScriptResource>(),
                contentUrl, customReferenceData);
    }

    /** For a native ad: the script and the verification scripts it runs with (copied). */
    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScript,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl,
            String customReferenceData) {
        return new AdSessionContext(partner, null, omidJsScript,
                new ArrayList<>(verificationScriptResources), contentUrl, customReferenceData);
    }
}
