package app.feed;

/** Switch lookup table: case index by card type ordinal. */
public final class ImageItemTypeOrdinalMap {
  public static final int[] valueOrdinals;

  static {
    // Only the two image types get cases; every other type reads 0.
    valueOrdinals = new int[CardType.Kind.Value.values().length];
    valueOrdinals[CardType.Kind.Value.ITEM_IMAGE.ordinal()] = 1;
    valueOrdinals[CardType.Kind.Value.ITEM_IMAGE_FULL_PAGE.ordinal()] = 2;
  }
}
