/*
 * Logs the error with its stack trace; the message is the extra text if given, else the error's
 * toString.
 */
package flipboard.util

import android.util.Log

/**
 * Reports a handled error. There is no crash-report server: reports go to the log.
 */
object ErrorReporter {
    @JvmStatic
    @JvmOverloads
    fun report(error: Throwable, extra: String? = null) {
        Log.e("ErrorReporter", extra ?: error.toString(), error)
    }
}
