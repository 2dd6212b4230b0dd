/*
 * Fills a second ordinal-indexed case table for CardType.Kind.Value at class initialization. It
 * covers the same 38 constants as ItemTypeOrdinalMap but numbers them in a different order, so a
 * number read from one table does not name the same card type in the other. Lookups are
 * valueOrdinals[value.ordinal()], and constants not listed read 0.
 */
package app.feed;

/** Switch lookup table: case index by card type ordinal. */
public final class ItemTypeOrdinalMapAlt {
  /**
   * Sized to the enum's constant count, so any constant's ordinal is a valid index.
   */
  public static final int[] valueOrdinals;

  static {
    valueOrdinals = new int[CardType.Kind.Value.values().length];
    valueOrdinals[CardType.Kind.Value.DIVIDER.ordinal()] = 1;
    // HIDDEN_ITEM and SEE_MORE follow DIVIDER here as 2 and 3, which shifts every feed header up
    // by two compared with the other table.
    valueOrdinals[CardType.Kind.Value.HIDDEN_ITEM.ordinal()] = 2;
    valueOrdinals[CardType.Kind.Value.SEE_MORE.ordinal()] = 3;
    valueOrdinals[CardType.Kind.Value.FEED_HEADER_MAGAZINE.ordinal()] = 4;
    valueOrdinals[CardType.Kind.Value.FEED_HEADER_PACKAGE.ordinal()] = 5;
    valueOrdinals[CardType.Kind.Value.FEED_HEADER_PROFILE.ordinal()] = 6;
    valueOrdinals[CardType.Kind.Value.FEED_HEADER_TOPIC.ordinal()] = 7;
    valueOrdinals[CardType.Kind.Value.FEED_HEADER_COMMUNITY.ordinal()] = 8;
    valueOrdinals[CardType.Kind.Value.FEED_HEADER_TODAY.ordinal()] = 9;
    valueOrdinals[CardType.Kind.Value.FEED_ACTIONS.ordinal()] = 10;
    valueOrdinals[CardType.Kind.Value.FOLLOW_DISCOVERY.ordinal()] = 11;
    valueOrdinals[CardType.Kind.Value.FRANCHISE_CAROUSEL.ordinal()] = 12;
    valueOrdinals[CardType.Kind.Value.FRANCHISE_SINGLE.ordinal()] = 13;
    valueOrdinals[CardType.Kind.Value.GROUP_HEADER.ordinal()] = 14;
    // SPONSOR_HEADER is 15 here but 36 in ItemTypeOrdinalMap.
    valueOrdinals[CardType.Kind.Value.SPONSOR_HEADER.ordinal()] = 15;
    valueOrdinals[CardType.Kind.Value.ITEM_HOME_CAROUSEL_COVER.ordinal()] = 16;
    valueOrdinals[CardType.Kind.Value.ITEM_INTRO.ordinal()] = 17;
    valueOrdinals[CardType.Kind.Value.ITEM_SECTION.ordinal()] = 18;
    valueOrdinals[CardType.Kind.Value.ITEM_SECTION_STORYBOARD.ordinal()] = 19;
    valueOrdinals[CardType.Kind.Value.ITEM_POST_SMALL.ordinal()] = 20;
    valueOrdinals[CardType.Kind.Value.ITEM_POST_MEDIUM.ordinal()] = 21;
    valueOrdinals[CardType.Kind.Value.ITEM_POST_LARGE.ordinal()] = 22;
    valueOrdinals[CardType.Kind.Value.ITEM_POST_FULL_PAGE.ordinal()] = 23;
    valueOrdinals[CardType.Kind.Value.ITEM_STATUS_SMALL.ordinal()] = 24;
    valueOrdinals[CardType.Kind.Value.ITEM_STATUS_MEDIUM.ordinal()] = 25;
    valueOrdinals[CardType.Kind.Value.ITEM_STATUS_SECTION.ordinal()] = 26;
    valueOrdinals[CardType.Kind.Value.ITEM_VIDEO_SMALL.ordinal()] = 27;
    valueOrdinals[CardType.Kind.Value.ITEM_VIDEO_MEDIUM.ordinal()] = 28;
    valueOrdinals[CardType.Kind.Value.ITEM_IMAGE.ordinal()] = 29;
    valueOrdinals[CardType.Kind.Value.ITEM_IMAGE_FULL_PAGE.ordinal()] = 30;
    valueOrdinals[CardType.Kind.Value.AD_MRAID.ordinal()] = 31;
    // AD_MRAID_FULL_PAGE directly follows AD_MRAID (31, 32). Further down,
    // AD_CONSTRUCTED_NATIVE_STORYBOARD comes before the DFP variant, unlike the other table.
    valueOrdinals[CardType.Kind.Value.AD_MRAID_FULL_PAGE.ordinal()] = 32;
    valueOrdinals[CardType.Kind.Value.AD_VAST.ordinal()] = 33;
    valueOrdinals[CardType.Kind.Value.AD_CONSTRUCTED_NATIVE.ordinal()] = 34;
    valueOrdinals[CardType.Kind.Value.AD_CONSTRUCTED_NATIVE_STORYBOARD.ordinal()] = 35;
    valueOrdinals[CardType.Kind.Value.AD_CONSTRUCTED_NATIVE_DFP.ordinal()] = 36;
    valueOrdinals[CardType.Kind.Value.AD_SHADOW.ordinal()] = 37;
    // Each number from 1 to 38 is used exactly once, so no two listed constants share a case.
    valueOrdinals[CardType.Kind.Value.AD_NO_AD.ordinal()] = 38;
  }
}
