// Stand-in for the OM SDK's Owner (outside code, shipped only to the SDK's partners): the value
// ads/OmidSessions.kt uses.
package com.iab.omid.library.flipboard.adsession;

/**
 * OM SDK also has JAVASCRIPT, NONE.
 */
public enum Owner {
    NATIVE
}
