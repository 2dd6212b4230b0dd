/*
 * Defines named loggers with one shared main instance. current is a mutable static that decides
 * which log TagLogger hands out.
 */
package flipboard.util;

/**
 * The debug log the app writes to; {@link #current} is the one in use.
 */
public class DebugLog extends Logger {
    public static final String tag = Logger.tag;
    public static final DebugLog MAIN = new DebugLog("main");
    public static final DebugLog main = MAIN;
    public static DebugLog current = MAIN;
    public static final TagLogger tagLogger = new TagLogger();

    public DebugLog(String name) {
        super(name);
    }

    /** Logs a caught error (FlipboardActivity.log.i). */
    public void i(Throwable e) {
        // Uses the inherited logException, so no separate message is logged.
        logException(e);
    }

    /** The tag and log that messages of the current log go to. */
    public static class TagLogger {
        public String getTag() {
            return tag;
        }

        public Logger getLogger() {
            // Read on each call, so reassigning current redirects later messages.
            return current;
        }
    }
}
