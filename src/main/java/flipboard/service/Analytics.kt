/*
 * Writes the event name, then each bundle key and value as key=value, comma-separated, as one info
 * log line.
 */
package flipboard.service

import android.os.Bundle
import android.util.Log

/** The analytics events the app logs (a dropped ad, ...); written to the log. */
class Analytics {
    fun logEvent(name: String, params: Bundle) {
        Log.i("analytics", name + " " + params.keySet().joinToString { "$it=${params.get(it)}" })
    }
}
