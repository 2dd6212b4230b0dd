/*
 * Gathers Android dimension resource IDs as public static final int fields, so other code can pass
 * them to resource lookups by name. Most fields hold an int literal. Java treats such a field as a
 * constant expression and copies its value into every class that reads it at compile time, so a
 * changed literal here only reaches callers once they are recompiled. The last nine fields take
 * their values from an R class in another package instead, which keeps them in step with that
 * class. The class holds only these constants, so no call order matters.
 */
package app.res2;

/**
 * Marked final so it cannot be subclassed; it declares no methods and no instance state, only
 * constants.
 */
public final class DimenValues {
    /**
     * Declaration order does not follow value order: 2131165479 here is followed by 2131165910 and
     * then 2131165480. Callers refer to fields by name, so reordering lines or inserting new ones
     * changes nothing at run time.
     */
    public static final int dimen7f070127 = 2131165479;
    public static final int dimen7f0702d6 = 2131165910;
    public static final int dimen7f070128 = 2131165480;
    public static final int dimen7f0702da = 2131165914;
    public static final int dimen7f070129 = 2131165481;
    public static final int dimen7f0702db = 2131165915;
    /**
     * Every field is public, so any class can read it, and final, so an assignment anywhere else
     * fails to compile.
     */
    public static final int dimen7f070131 = 2131165489;
    public static final int dimen7f0702dd = 2131165917;
    public static final int dimen7f070132 = 2131165490;
    public static final int dimen7f0702df = 2131165919;
    public static final int dimen7f070133 = 2131165491;
    public static final int dimen7f0702e0 = 2131165920;
    public static final int dimen7f070135 = 2131165493;
    public static final int dimen7f0702e1 = 2131165921;
    public static final int dimen7f070137 = 2131165495;
    public static final int dimen7f0702e2 = 2131165922;
    public static final int dimen7f070138 = 2131165496;
    public static final int dimen7f0702e3 = 2131165923;
    public static final int dimen7f070139 = 2131165497;
    public static final int dimen7f0702e4 = 2131165924;
    public static final int dimen7f07013b = 2131165499;
    public static final int dimen7f0702e5 = 2131165925;
    public static final int dimen7f070172 = 2131165554;
    public static final int dimen7f0702e6 = 2131165926;
    public static final int dimen7f070173 = 2131165555;
    public static final int dimen7f0702e7 = 2131165927;
    public static final int dimen7f070174 = 2131165556;
    public static final int dimen7f0702e8 = 2131165928;
    public static final int dimen7f070175 = 2131165557;
    public static final int dimen7f0702e9 = 2131165929;
    public static final int dimen7f070177 = 2131165559;
    public static final int dimen7f0702ea = 2131165930;
    public static final int dimen7f070178 = 2131165560;
    public static final int dimen7f0702eb = 2131165931;
    public static final int dimen7f070179 = 2131165561;
    public static final int dimen7f0702f5 = 2131165941;
    public static final int dimen7f07017a = 2131165562;
    public static final int dimen7f0702f6 = 2131165942;
    public static final int dimen7f0701ba = 2131165626;
    public static final int dimen7f070301 = 2131165953;
    public static final int dimen7f070275 = 2131165813;
    public static final int dimen7f070302 = 2131165954;
    public static final int dimen7f070286 = 2131165830;
    public static final int dimen7f070303 = 2131165955;
    public static final int dimen7f070288 = 2131165832;
    public static final int dimen7f070304 = 2131165956;
    public static final int dimen7f070289 = 2131165833;
    public static final int dimen7f070305 = 2131165957;
    public static final int dimen7f07028a = 2131165834;
    public static final int dimen7f070306 = 2131165958;
    public static final int dimen7f07028b = 2131165835;
    public static final int dimen7f070307 = 2131165959;
    /**
     * Values here drop below the earlier ones, with 2131165273 coming after 2131165959, which
     * again has no effect. Nothing checks that values are unique, so a duplicated literal would
     * silently make two names resolve to the same dimension.
     */
    public static final int dimen7f070059 = 2131165273;
    public static final int dimen7f07028e = 2131165838;
    public static final int dimen7f070309 = 2131165961;
    public static final int dimen7f070062 = 2131165282;
    public static final int dimen7f070296 = 2131165846;
    public static final int dimen7f07030c = 2131165964;
    public static final int dimen7f070063 = 2131165283;
    public static final int dimen7f070297 = 2131165847;
    public static final int dimen7f07030d = 2131165965;
    public static final int dimen7f070066 = 2131165286;
    public static final int dimen7f070298 = 2131165848;
    public static final int dimen7f070310 = 2131165968;
    public static final int dimen7f070069 = 2131165289;
    public static final int dimen7f070299 = 2131165849;
    public static final int dimen7f070313 = 2131165971;
    public static final int dimen7f07006a = 2131165290;
    public static final int dimen7f07029a = 2131165850;
    public static final int dimen7f070320 = 2131165984;
    public static final int dimen7f07006d = 2131165293;
    public static final int dimen7f07029b = 2131165851;
    public static final int dimen7f070325 = 2131165989;
    public static final int dimen7f07006f = 2131165295;
    public static final int dimen7f07029c = 2131165852;
    public static final int dimen7f07032f = 2131165999;
    public static final int dimen7f070071 = 2131165297;
    public static final int dimen7f07029d = 2131165853;
    /**
     * The values are plain ints with no range check, so a mistyped literal still compiles and only
     * fails when a lookup finds no matching resource.
     */
    public static final int dimen7f070330 = 2131166000;
    public static final int dimen7f070083 = 2131165315;
    public static final int dimen7f0702a4 = 2131165860;
    public static final int dimen7f070339 = 2131166009;
    public static final int dimen7f07008d = 2131165325;
    public static final int dimen7f0702a5 = 2131165861;
    public static final int dimen7f07033a = 2131166010;
    public static final int dimen7f0700a0 = 2131165344;
    public static final int dimen7f0702a6 = 2131165862;
    public static final int dimen7f07033b = 2131166011;
    public static final int dimen7f0700a1 = 2131165345;
    public static final int dimen7f0702a9 = 2131165865;
    public static final int dimen7f07033c = 2131166012;
    public static final int dimen7f0700a2 = 2131165346;
    public static final int dimen7f0702ae = 2131165870;
    public static final int dimen7f07033d = 2131166013;
    public static final int dimen7f0700ae = 2131165358;
    public static final int dimen7f0702af = 2131165871;
    public static final int dimen7f07033e = 2131166014;
    public static final int dimen7f0700b1 = 2131165361;
    public static final int dimen7f0702bf = 2131165887;
    public static final int dimen7f07033f = 2131166015;
    public static final int dimen7f0700b4 = 2131165364;
    public static final int dimen7f0702c2 = 2131165890;
    public static final int dimen7f070340 = 2131166016;
    public static final int dimen7f0700b5 = 2131165365;
    public static final int dimen7f0702c3 = 2131165891;
    public static final int dimen7f070341 = 2131166017;
    public static final int dimen7f0700b6 = 2131165366;
    public static final int dimen7f0702c6 = 2131165894;
    /**
     * From here the list pairs a low value with a high one (2131165372 with 2131165898),
     * continuing the same interleaving with no other meaning to the position.
     */
    public static final int dimen7f0700bc = 2131165372;
    public static final int dimen7f0702ca = 2131165898;
    public static final int dimen7f0700f3 = 2131165427;
    public static final int dimen7f0702cb = 2131165899;
    public static final int dimen7f070117 = 2131165463;
    public static final int dimen7f0702cf = 2131165903;
    public static final int dimen7f070118 = 2131165464;
    public static final int dimen7f0702d1 = 2131165905;
    public static final int dimen7f070119 = 2131165465;
    public static final int dimen7f0702d2 = 2131165906;
    public static final int dimen7f07011e = 2131165470;
    public static final int dimen7f0702d3 = 2131165907;
    public static final int dimen7f070125 = 2131165477;
    public static final int dimen7f0702d4 = 2131165908;
    /**
     * These nine fields copy their value from the other package's R class instead of repeating a
     * literal. A change there carries through without editing this file, but it also means this
     * class only compiles against that R class. If the referenced field is itself a constant
     * expression, Java still inlines the value into callers.
     */
    public static final int action_bar_height = flipboard.app.R.dimen.action_bar_height;
    public static final int action_bar_elevation = flipboard.app.R.dimen.action_bar_elevation;
    public static final int avatarBorderThickness = flipboard.app.R.dimen.avatarBorderThickness;
    public static final int carousel_item_width = flipboard.app.R.dimen.carousel_item_width;
    public static final int carousel_item_width_wide = flipboard.app.R.dimen.carousel_item_width_wide;
    /**
     * Fields that are set from R use the R field's own name unchanged, so a rename there must be
     * mirrored here or compilation fails.
     */
    public static final int dimenLowerZ = flipboard.app.R.dimen.dimenLowerZ;
    public static final int divider_height = flipboard.app.R.dimen.divider_height;
    public static final int multiple_column_max_width = flipboard.app.R.dimen.multiple_column_max_width;
    public static final int toc_tile_width = flipboard.app.R.dimen.toc_tile_width;
}
