package app.feed;

import flipboard.model.ValidItem;

/** Switch lookup table: case index by item size ordinal. */
public final class ItemSizeOrdinalMap {
  public static final int[] sizeOrdinals;

  static {
    // One slot per size. Undefined and any other unlisted size keep 0 and match no case.
    sizeOrdinals = new int[ValidItem.Size.values().length];
    sizeOrdinals[ValidItem.Size.Small.ordinal()] = 1;
    sizeOrdinals[ValidItem.Size.Medium.ordinal()] = 2;
    sizeOrdinals[ValidItem.Size.Large.ordinal()] = 3;
    sizeOrdinals[ValidItem.Size.FullPage.ordinal()] = 4;
  }
}
