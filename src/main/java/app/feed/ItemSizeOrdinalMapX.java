package app.feed;

import flipboard.model.ValidItem;

/** Switch lookup table: case index by item size ordinal. */
public final class ItemSizeOrdinalMapX {
  public static final int[] sizeOrdinals;

  static {
    // Same 1-to-4 numbering as ItemSizeOrdinalMap. Undefined and unlisted sizes read 0 and match
    // no case.
    sizeOrdinals = new int[ValidItem.Size.values().length];
    sizeOrdinals[ValidItem.Size.Small.ordinal()] = 1;
    sizeOrdinals[ValidItem.Size.Medium.ordinal()] = 2;
    sizeOrdinals[ValidItem.Size.Large.ordinal()] = 3;
    sizeOrdinals[ValidItem.Size.FullPage.ordinal()] = 4;
  }
}
