/*
 * Forwards handled exceptions to ErrorReporter, and puts a default crash handler in front of
 * whatever handler was installed before.
 */
package flipboard.util

/**
 * Records a non-fatal exception, with an optional message, through [ErrorReporter].
 */
object CrashReporter {
    @JvmStatic
    fun logException(error: Throwable, message: String?) {
        ErrorReporter.report(error, message)
    }

    /** Records the time of each uncaught crash for [UserEngagement], then hands the crash on. */
    @JvmStatic
    fun install() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            UserEngagement.recordCrash()
            // Without a previous handler, the crash is only recorded.
            previous?.uncaughtException(thread, error)
        }
    }
}
