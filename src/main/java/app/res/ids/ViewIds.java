/*
 * Holds four view IDs as static final literals, which the compiler copies into any code that uses
 * them.
 */
package app.res.ids;

public final class ViewIds {
    public static final int viewHeaderTitle = 2131362563;
    public static final int viewHeaderSubtitle = 2131362664;
    public static final int viewHeaderAction = 2131362774;
    public static final int viewHeaderFooter = 2131363643;
}
