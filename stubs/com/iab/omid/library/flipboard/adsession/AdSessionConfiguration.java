// Stand-in for the OM SDK's AdSessionConfiguration (outside code, shipped only to the SDK's
// partners): only the factory ads/OmidSessions.kt calls.
package com.iab.omid.library.flipboard.adsession;

public final class AdSessionConfiguration {
    final CreativeType creativeType;
    final ImpressionType impressionType;
    final Owner impressionOwner;
    final Owner mediaEventsOwner;
    final boolean isolateVerificationScripts;

    private AdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
            Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        this.creativeType = creativeType;
        this.impressionType = impressionType;
        this.impressionOwner = impressionOwner;
        this.mediaEventsOwner = mediaEventsOwner;
        this.isolateVerificationScripts = isolateVerificationScripts;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType,
            ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner,
            boolean isolateVerificationScripts) {
        // No argument is checked here; the OM SDK throws on null types or owners.
        return new AdSessionConfiguration(creativeType, impressionType, impressionOwner,
                mediaEventsOwner, isolateVerificationScripts);
    }
}
