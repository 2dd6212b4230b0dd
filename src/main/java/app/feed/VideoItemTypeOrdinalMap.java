package app.feed;

/** Switch lookup table: case index by card type ordinal. */
public final class VideoItemTypeOrdinalMap {
  public static final int[] valueOrdinals;

  static {
    // Only the two video types get cases 1 and 2; others read 0.
    valueOrdinals = new int[CardType.Kind.Value.values().length];
    valueOrdinals[CardType.Kind.Value.ITEM_VIDEO_SMALL.ordinal()] = 1;
    valueOrdinals[CardType.Kind.Value.ITEM_VIDEO_MEDIUM.ordinal()] = 2;
  }
}
