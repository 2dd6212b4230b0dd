// Stand-in for the OM SDK's VerificationScriptResource (outside code, shipped only to the SDK's
// partners): only the factories ads/OmidSessions.kt calls.
package com.iab.omid.library.flipboard.adsession;

import java.net.URL;

/**
 * Null or empty arguments pass here; the OM SDK's factories throw on them.
 */
public final class VerificationScriptResource {
    final String vendorKey;
    final URL resourceUrl;
    final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL resourceUrl) {
        return new VerificationScriptResource(null, resourceUrl, null);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(
            String vendorKey, URL resourceUrl, String verificationParameters) {
        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }
}
