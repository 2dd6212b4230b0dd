/*
 * Gathers Android drawable resource IDs as public static final int fields, so code can pick an
 * image or icon by name when calling resource APIs. Most fields are int literals. These are
 * compile-time constants that the compiler copies into each class that reads them, so editing one
 * only takes effect in callers after they are rebuilt. The last five fields read their values from
 * an R class in another package, so they track that class rather than a fixed number. No state is
 * shared beyond the constants, and there is no required call order.
 */
package app.res2;

/**
 * Final and without methods, it serves only as a namespace; it holds no instance state.
 */
public final class DrawableValues {
    /**
     * Fields are not sorted by value: 2131230976 is followed by 2131231212 and then 2131231061.
     * Lookups go through the field name, so the position of a line has no effect and new entries
     * can go anywhere.
     */
    public static final int drawable7f080100 = 2131230976;
    public static final int drawable7f0801ec = 2131231212;
    public static final int drawable7f080155 = 2131231061;
    public static final int drawable7f0801ef = 2131231215;
    public static final int drawable7f080156 = 2131231062;
    public static final int drawable7f0801f1 = 2131231217;
    public static final int drawable7f080157 = 2131231063;
    public static final int drawable7f0801f3 = 2131231219;
    public static final int drawable7f080158 = 2131231064;
    public static final int drawable7f0801f5 = 2131231221;
    public static final int drawable7f080159 = 2131231065;
    public static final int drawable7f0801f6 = 2131231222;
    public static final int drawable7f08015c = 2131231068;
    public static final int drawable7f0801f7 = 2131231223;
    public static final int drawable7f08015d = 2131231069;
    public static final int drawable7f0801f9 = 2131231225;
    public static final int drawable7f08015f = 2131231071;
    public static final int drawable7f0801fa = 2131231226;
    public static final int drawable7f080162 = 2131231074;
    public static final int drawable7f0801fb = 2131231227;
    public static final int drawable7f080168 = 2131231080;
    public static final int drawable7f0801fe = 2131231230;
    public static final int drawable7f080169 = 2131231081;
    public static final int drawable7f080201 = 2131231233;
    public static final int drawable7f0801a3 = 2131231139;
    public static final int drawable7f080202 = 2131231234;
    public static final int drawable7f0801a4 = 2131231140;
    public static final int drawable7f080205 = 2131231237;
    public static final int drawable7f0801a6 = 2131231142;
    public static final int drawable7f080208 = 2131231240;
    public static final int drawable7f0801a7 = 2131231143;
    public static final int drawable7f08020a = 2131231242;
    public static final int drawable7f0801a9 = 2131231145;
    public static final int drawable7f08020d = 2131231245;
    public static final int drawable7f0801aa = 2131231146;
    public static final int drawable7f08020e = 2131231246;
    public static final int drawable7f0801ab = 2131231147;
    public static final int drawable7f080210 = 2131231248;
    public static final int drawable7f0801ac = 2131231148;
    public static final int drawable7f080212 = 2131231250;
    public static final int drawable7f0801ad = 2131231149;
    public static final int drawable7f080213 = 2131231251;
    public static final int drawable7f0801ae = 2131231150;
    public static final int drawable7f08021f = 2131231263;
    public static final int drawable7f0801af = 2131231151;
    public static final int drawable7f080269 = 2131231337;
    public static final int drawable7f0801b0 = 2131231152;
    public static final int drawable7f08026a = 2131231338;
    public static final int drawable7f0801b1 = 2131231153;
    public static final int drawable7f08026b = 2131231339;
    public static final int drawable7f0801b2 = 2131231154;
    public static final int drawable7f08026d = 2131231341;
    /**
     * Lower values such as 2131230813 appear midway through the list. This is harmless, but
     * nothing here prevents two fields from sharing a value, and a duplicate would make both names
     * load the same drawable.
     */
    public static final int drawable7f08005d = 2131230813;
    public static final int drawable7f0801b3 = 2131231155;
    public static final int drawable7f08026e = 2131231342;
    public static final int drawable7f08005e = 2131230814;
    public static final int drawable7f0801b4 = 2131231156;
    public static final int drawable7f080270 = 2131231344;
    public static final int drawable7f080063 = 2131230819;
    public static final int drawable7f0801b5 = 2131231157;
    public static final int drawable7f080271 = 2131231345;
    public static final int drawable7f080064 = 2131230820;
    public static final int drawable7f0801b6 = 2131231158;
    public static final int drawable7f080280 = 2131231360;
    public static final int drawable7f080065 = 2131230821;
    public static final int drawable7f0801b7 = 2131231159;
    public static final int drawable7f080281 = 2131231361;
    public static final int drawable7f080066 = 2131230822;
    public static final int drawable7f0801bb = 2131231163;
    public static final int drawable7f080287 = 2131231367;
    public static final int drawable7f080068 = 2131230824;
    public static final int drawable7f0801c2 = 2131231170;
    public static final int drawable7f080289 = 2131231369;
    public static final int drawable7f080069 = 2131230825;
    public static final int drawable7f0801c3 = 2131231171;
    public static final int drawable7f08028a = 2131231370;
    public static final int drawable7f08006a = 2131230826;
    public static final int drawable7f0801c8 = 2131231176;
    public static final int drawable7f08028d = 2131231373;
    public static final int drawable7f08006b = 2131230827;
    public static final int drawable7f0801c9 = 2131231177;
    public static final int drawable7f080290 = 2131231376;
    public static final int drawable7f08006e = 2131230830;
    public static final int drawable7f0801cb = 2131231179;
    public static final int drawable7f080291 = 2131231377;
    public static final int drawable7f08006f = 2131230831;
    public static final int drawable7f0801cc = 2131231180;
    public static final int drawable7f080292 = 2131231378;
    /**
     * Drawable IDs here start with 2131230 or 2131231, while the dimension IDs in DimenValues
     * start with 2131165. Both are plain ints, though, so passing a drawable constant to a
     * dimension lookup still compiles and fails only at run time when no dimension matches.
     */
    public static final int drawable7f080074 = 2131230836;
    public static final int drawable7f0801ce = 2131231182;
    public static final int drawable7f080293 = 2131231379;
    public static final int drawable7f080075 = 2131230837;
    public static final int drawable7f0801cf = 2131231183;
    public static final int drawable7f080294 = 2131231380;
    public static final int drawable7f080077 = 2131230839;
    public static final int drawable7f0801d0 = 2131231184;
    public static final int drawable7f080295 = 2131231381;
    public static final int drawable7f08007a = 2131230842;
    public static final int drawable7f0801d1 = 2131231185;
    public static final int drawable7f080296 = 2131231382;
    public static final int drawable7f0800b5 = 2131230901;
    public static final int drawable7f0801d2 = 2131231186;
    public static final int drawable7f080297 = 2131231383;
    public static final int drawable7f0800b9 = 2131230905;
    public static final int drawable7f0801d4 = 2131231188;
    public static final int drawable7f08029b = 2131231387;
    /**
     * Each literal is an int that must fit within Java's signed 32-bit range. All values shown are
     * below 2147483647, so they are stored without overflow.
     */
    public static final int drawable7f0800ea = 2131230954;
    public static final int drawable7f0801e4 = 2131231204;
    public static final int drawable7f08029f = 2131231391;
    public static final int drawable7f0800eb = 2131230955;
    public static final int drawable7f0801e5 = 2131231205;
    public static final int drawable7f0802a4 = 2131231396;
    public static final int drawable7f0800ed = 2131230957;
    public static final int drawable7f0801e6 = 2131231206;
    public static final int drawable7f0802a7 = 2131231399;
    public static final int drawable7f0800f0 = 2131230960;
    public static final int drawable7f0801e7 = 2131231207;
    public static final int drawable7f0802a9 = 2131231401;
    public static final int drawable7f0800f1 = 2131230961;
    public static final int drawable7f0801e8 = 2131231208;
    public static final int drawable7f0802ab = 2131231403;
    public static final int drawable7f0800f2 = 2131230962;
    public static final int drawable7f0801e9 = 2131231209;
    public static final int drawable7f0802b1 = 2131231409;
    public static final int drawable7f0800f4 = 2131230964;
    public static final int drawable7f0801ea = 2131231210;
    public static final int drawable7f0800f5 = 2131230965;
    public static final int drawable7f0801eb = 2131231211;
    /**
     * These five fields take their values from the other package's R class instead of a literal.
     * They stay consistent with that class without edits here, but this file then needs that class
     * to compile. If the R field is a constant expression, its value is still inlined into
     * callers.
     */
    public static final int avatar_placeholder = flipboard.app.R.drawable.avatar_placeholder;
    /**
     * The play and pause icons are separate constants with distinct values in R, so code that
     * switches between the two must name each one explicitly.
     */
    public static final int ic_play = flipboard.app.R.drawable.ic_play;
    public static final int ic_pause = flipboard.app.R.drawable.ic_pause;
    /**
     * These names are copied unchanged from the R class, so renaming a drawable there breaks
     * compilation here until this line is updated to match.
     */
    public static final int onboarding_page_1_image = flipboard.app.R.drawable.onboarding_page_1_image;
    public static final int onboarding_page_2_image = flipboard.app.R.drawable.onboarding_page_2_image;
}
