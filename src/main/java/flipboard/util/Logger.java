/*
 * Wraps android.util.Log so that several named logs share one tag, and each call builds its tag
 * through logTag. Only info checks the enabled flag.
 */
package flipboard.util;

import android.util.Log;

/**
 * A named debug log. Messages go to logcat under {@link #tag}, prefixed with the log's name unless
 * it is the main log.
 */
public class Logger {
    public static final String tag = "flipboard";
    /**
     * main is the same instance as MAIN, so either name gives the log whose output carries the
     * bare tag.
     */
    public static final Logger MAIN = new Logger("main");
    public static final Logger main = MAIN;

    private final String name;
    /**
     * The flag starts true and belongs to each instance, so disabling one log leaves the others
     * writing.
     */
    private boolean enabled = true;

    protected Logger(String name) {
        this.name = name;
    }

    public static Logger create(String name) {
        return new Logger(name);
    }

    public static Logger getDefault() {
        return MAIN;
    }

    public static String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private String logTag() {
        // This is an identity check, so only MAIN uses the bare tag. Any other log, even one
        // created with the name "main", gets the tag followed by ": " and its name, e.g. ":
        // widget".
        return this == MAIN ? tag : tag + ": " + name;
    }

    public void info(String message) {
        if (enabled) {
            Log.i(logTag(), message);
        }
    }

    /** Logs a handled exception at info level. */
    public void i(Throwable e) {
        Log.i(logTag(), "handled", e);
    }

    public void logException(Throwable e) {
        Log.w(logTag(), e);
    }
}
