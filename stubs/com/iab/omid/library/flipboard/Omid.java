// Stand-in for the OM SDK's Omid entry point (outside code, shipped only to the SDK's partners):
// only the members ads/OmidSessions.kt calls.
package com.iab.omid.library.flipboard;

import android.content.Context;

/**
 * Just a flag; the OM SDK also initializes itself here.
 */
public final class Omid {
    private static volatile boolean active;

    private Omid() {
    }

    /** Turns measurement on for the process; this stand-in is always compatible with the app. */
    public static void activate(Context context) {
        active = context != null;
    }

    public static boolean isActive() {
        return active;
    }
}
