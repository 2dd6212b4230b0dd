package app.feed;

import flipboard.model.ValidItem;

/** Switch lookup table: case index by item size ordinal. */
public final class ItemSizeUndefinedOrdinalMap {
  public static final int[] sizeOrdinals;

  static {
    // Only Undefined maps to case 1; every other size reads 0.
    sizeOrdinals = new int[ValidItem.Size.values().length];
    sizeOrdinals[ValidItem.Size.Undefined.ordinal()] = 1;
  }
}
