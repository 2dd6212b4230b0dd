package app.res.ids;

/**
 * Compile-time int constant, usable as a switch label and inlined into callers.
 */
public final class ColorIds {
    public static final int colorAccent = 2131165300;
}
