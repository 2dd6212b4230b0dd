/*
 * Holds one Android dimension resource ID as a compile-time integer constant.
 */
package app.res;

public final class DimenIds {
    public static final int dimenCardInset = 2131165300;
}
