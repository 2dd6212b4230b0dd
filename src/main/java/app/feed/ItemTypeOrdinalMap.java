/*
 * Builds, once at class initialization, an int array indexed by CardType.Kind.Value ordinal that
 * gives each listed card type a case number from 1 to 38, in the order the assignments appear. Any
 * constant of that enum not assigned below keeps Java's default of 0, so code that switches on the
 * looked-up number reaches its default branch for that constant.
 */
package app.feed;

/** Switch lookup table: case index by card type ordinal. */
public final class ItemTypeOrdinalMap {
  /**
   * The entry at index k is the case number for the constant whose ordinal() is k. For example,
   * DIVIDER reads 1 whatever its position in the enum.
   */
  public static final int[] valueOrdinals;

  static {
    // The length comes from values(), so a constant later added to the enum gets a slot holding 0
    // instead of an out-of-bounds lookup.
    valueOrdinals = new int[CardType.Kind.Value.values().length];
    valueOrdinals[CardType.Kind.Value.DIVIDER.ordinal()] = 1;
    valueOrdinals[CardType.Kind.Value.FEED_HEADER_MAGAZINE.ordinal()] = 2;
    valueOrdinals[CardType.Kind.Value.FEED_HEADER_PACKAGE.ordinal()] = 3;
    valueOrdinals[CardType.Kind.Value.FEED_HEADER_PROFILE.ordinal()] = 4;
    valueOrdinals[CardType.Kind.Value.FEED_HEADER_TOPIC.ordinal()] = 5;
    valueOrdinals[CardType.Kind.Value.FEED_HEADER_COMMUNITY.ordinal()] = 6;
    valueOrdinals[CardType.Kind.Value.FEED_HEADER_TODAY.ordinal()] = 7;
    valueOrdinals[CardType.Kind.Value.FEED_ACTIONS.ordinal()] = 8;
    valueOrdinals[CardType.Kind.Value.FOLLOW_DISCOVERY.ordinal()] = 9;
    valueOrdinals[CardType.Kind.Value.FRANCHISE_CAROUSEL.ordinal()] = 10;
    valueOrdinals[CardType.Kind.Value.FRANCHISE_SINGLE.ordinal()] = 11;
    valueOrdinals[CardType.Kind.Value.GROUP_HEADER.ordinal()] = 12;
    valueOrdinals[CardType.Kind.Value.ITEM_HOME_CAROUSEL_COVER.ordinal()] = 13;
    valueOrdinals[CardType.Kind.Value.ITEM_INTRO.ordinal()] = 14;
    valueOrdinals[CardType.Kind.Value.ITEM_SECTION.ordinal()] = 15;
    valueOrdinals[CardType.Kind.Value.ITEM_SECTION_STORYBOARD.ordinal()] = 16;
    valueOrdinals[CardType.Kind.Value.ITEM_POST_SMALL.ordinal()] = 17;
    valueOrdinals[CardType.Kind.Value.ITEM_POST_MEDIUM.ordinal()] = 18;
    valueOrdinals[CardType.Kind.Value.ITEM_POST_LARGE.ordinal()] = 19;
    valueOrdinals[CardType.Kind.Value.ITEM_POST_FULL_PAGE.ordinal()] = 20;
    valueOrdinals[CardType.Kind.Value.ITEM_STATUS_SMALL.ordinal()] = 21;
    valueOrdinals[CardType.Kind.Value.ITEM_STATUS_MEDIUM.ordinal()] = 22;
    valueOrdinals[CardType.Kind.Value.ITEM_STATUS_SECTION.ordinal()] = 23;
    valueOrdinals[CardType.Kind.Value.ITEM_VIDEO_SMALL.ordinal()] = 24;
    valueOrdinals[CardType.Kind.Value.ITEM_VIDEO_MEDIUM.ordinal()] = 25;
    valueOrdinals[CardType.Kind.Value.ITEM_IMAGE.ordinal()] = 26;
    valueOrdinals[CardType.Kind.Value.ITEM_IMAGE_FULL_PAGE.ordinal()] = 27;
    valueOrdinals[CardType.Kind.Value.AD_MRAID.ordinal()] = 28;
    valueOrdinals[CardType.Kind.Value.AD_VAST.ordinal()] = 29;
    valueOrdinals[CardType.Kind.Value.AD_CONSTRUCTED_NATIVE.ordinal()] = 30;
    valueOrdinals[CardType.Kind.Value.AD_CONSTRUCTED_NATIVE_DFP.ordinal()] = 31;
    valueOrdinals[CardType.Kind.Value.AD_CONSTRUCTED_NATIVE_STORYBOARD.ordinal()] = 32;
    valueOrdinals[CardType.Kind.Value.AD_SHADOW.ordinal()] = 33;
    valueOrdinals[CardType.Kind.Value.AD_MRAID_FULL_PAGE.ordinal()] = 34;
    valueOrdinals[CardType.Kind.Value.AD_NO_AD.ordinal()] = 35;
    valueOrdinals[CardType.Kind.Value.SPONSOR_HEADER.ordinal()] = 36;
    // HIDDEN_ITEM and SEE_MORE come last here, as 37 and 38. The Alt table numbers the same
    // constants 2 and 3.
    valueOrdinals[CardType.Kind.Value.HIDDEN_ITEM.ordinal()] = 37;
    valueOrdinals[CardType.Kind.Value.SEE_MORE.ordinal()] = 38;
  }
}
