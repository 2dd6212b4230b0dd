// Stand-in for the OM SDK's Partner (outside code, shipped only to the SDK's partners): only the
// factory ads/OmidSessions.kt calls.
package com.iab.omid.library.flipboard.adsession;

public final class Partner {
    final String name;
    final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        // Empty or null values pass, unlike the OM SDK.
        return new Partner(name, version);
    }
}
