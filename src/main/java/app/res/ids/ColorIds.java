/*
 * Re-exports the accent color resource ID from the package's R class.
 */
package app.res.ids;

public final class ColorIds {
    public static final int colorAccent = app.res.R.color.accent;
}
