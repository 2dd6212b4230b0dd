/*
 * Holds the one SharedPreferences handle in a static field and hands it out under several method
 * names.
 */
package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one settings store, the "flipboard_settings" file that the preference screens write.
 * Callers reach it under several forms (the field and the methods below); all return the same
 * store. {@link #init} runs when {@link FlipboardManager} is created at start.
 */
public final class AppPreferences {
    public static final String FILE_NAME = "flipboard_settings";

    /**
     * Null until init runs; every accessor returns this field as it is, so a call made before init
     * gets null.
     */
    public static SharedPreferences preferences;

    private AppPreferences() {
    }

    /**
     * Package-private, so only code in this package can open the store; a second call replaces the
     * handle.
     */
    static void init(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences preferences() {
        return preferences;
    }

    public static SharedPreferences prefs() {
        return preferences;
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static SharedPreferences getSharedPreferences() {
        return preferences;
    }

    /** The NGL toggle is kept in the same store; nothing in the code reads it from another file. */
    public static SharedPreferences nglPrefs() {
        return preferences;
    }
}
