package flipboard.util

/**
 * Records a non-fatal exception, with an optional message, through [ErrorReporter].
 */
object CrashReporter {
    @JvmStatic
    fun logException(error: Throwable, message: String?) {
        ErrorReporter.report(error, message)
    }
}
