/*
 * Gives the four ITEM_POST card types case numbers 1 to 4 by ordinal, from SMALL through
 * FULL_PAGE. Every other CardType.Kind.Value constant reads 0.
 */
package app.feed;

/** Switch lookup table: case index by card type ordinal. */
public final class PostItemTypeOrdinalMap {
  public static final int[] valueOrdinals;

  static {
    valueOrdinals = new int[CardType.Kind.Value.values().length];
    valueOrdinals[CardType.Kind.Value.ITEM_POST_SMALL.ordinal()] = 1;
    valueOrdinals[CardType.Kind.Value.ITEM_POST_MEDIUM.ordinal()] = 2;
    valueOrdinals[CardType.Kind.Value.ITEM_POST_LARGE.ordinal()] = 3;
    valueOrdinals[CardType.Kind.Value.ITEM_POST_FULL_PAGE.ordinal()] = 4;
  }
}
