// Stand-in for Firebase Performance (com.google.firebase:firebase-perf, not served here): only the
// member flipboard/gui/board/HomeCarouselActivity.kt calls.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    /** Creates a trace with this name and starts its clock. */
    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        trace.start();
        return trace;
    }
}
