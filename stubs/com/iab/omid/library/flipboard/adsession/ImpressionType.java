// Stand-in for the OM SDK's ImpressionType (outside code, shipped only to the SDK's partners):
// the value ads/OmidSessions.kt uses.
package com.iab.omid.library.flipboard.adsession;

/**
 * OM SDK has more values.
 */
public enum ImpressionType {
    VIEWABLE
}
