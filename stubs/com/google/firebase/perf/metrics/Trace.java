// Stand-in for Firebase Performance's Trace (not served here): it times itself from start to the
// first stop and writes the time to the log instead of uploading it.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private final String name;
    private long startedAt = -1;
    private boolean stopped;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startedAt < 0 || stopped) {
            return;
        }
        stopped = true;
        Log.i("FirebasePerformance", name + ": " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
    }
}
