/*
 * Holds one shared logger named "service", whose printf formats with String.format and logs the
 * text at info level.
 */
package flipboard.service;

import flipboard.util.Logger;

/** The services' log. */
public final class ServiceLogger {
    public static final Log log = new Log();

    private ServiceLogger() {
    }

    public static class Log extends Logger {
        Log() {
            super("service");
        }

        public void printf(String format, Object... args) {
            info(String.format(format, args));
        }
    }
}
