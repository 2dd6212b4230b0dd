/*
 * Holds two layout resource IDs as compile-time integer constants.
 */
package app.res.ids;

public final class LayoutIds {
    public static final int layoutItemRow = 2131558608;
    public static final int layoutItemDetail = 2131558919;
}
