package app.feed;

import flipboard.model.ValidItem;

/** Switch lookup table: case index by item size ordinal. */
public final class ItemSizeOrdinalMapAlt {
  public static final int[] sizeOrdinals;

  static {
    // Same numbering as ItemSizeOrdinalMap. Sizes not listed, such as Undefined, read 0.
    sizeOrdinals = new int[ValidItem.Size.values().length];
    sizeOrdinals[ValidItem.Size.Small.ordinal()] = 1;
    sizeOrdinals[ValidItem.Size.Medium.ordinal()] = 2;
    sizeOrdinals[ValidItem.Size.Large.ordinal()] = 3;
    sizeOrdinals[ValidItem.Size.FullPage.ordinal()] = 4;
  }
}
