package app.feed;

/** Switch lookup table: case index by card type ordinal. */
public final class StatusItemTypeOrdinalMap {
  public static final int[] valueOrdinals;

  static {
    // ITEM_STATUS_SECTION takes 1, ahead of ITEM_STATUS_SMALL. ITEM_STATUS_MEDIUM and all others
    // read 0.
    valueOrdinals = new int[CardType.Kind.Value.values().length];
    valueOrdinals[CardType.Kind.Value.ITEM_STATUS_SECTION.ordinal()] = 1;
    valueOrdinals[CardType.Kind.Value.ITEM_STATUS_SMALL.ordinal()] = 2;
  }
}
