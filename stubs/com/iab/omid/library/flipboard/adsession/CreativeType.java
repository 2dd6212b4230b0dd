// Stand-in for the OM SDK's CreativeType (outside code, shipped only to the SDK's partners):
// the values ads/OmidSessions.kt uses.
package com.iab.omid.library.flipboard.adsession;

/**
 * OM SDK has more values.
 */
public enum CreativeType {
    HTML_DISPLAY,
    NATIVE_DISPLAY,
    VIDEO
}
