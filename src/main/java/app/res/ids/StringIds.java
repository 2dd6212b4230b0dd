/*
 * Holds one string resource ID as a compile-time integer constant.
 */
package app.res.ids;

public final class StringIds {
    public static final int stringLabelMain = 2131099806;
}
