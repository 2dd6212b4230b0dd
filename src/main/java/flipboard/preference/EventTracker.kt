/*
 * Writes the event text at info level under the EventTracker tag and shows the same text in a
 * short toast.
 */
package flipboard.preference

import android.content.Context
import android.util.Log
import android.widget.Toast

/**
 * Records a change made on the developer screens, in the log and on screen.
 */
object EventTracker {
    fun logEvent(context: Context, event: String) {
        Log.i("EventTracker", event)
        Toast.makeText(context, event, Toast.LENGTH_SHORT).show()
    }
}
