package app.feed

/**
 * A section cover: one large story and two small ones, in that order.
 */
class CoverPackageItem(val items: List<CoverItem>) :
    PackageItem(CardType.Kind.Value.ITEM_HOME_CAROUSEL_COVER, false, true, false)
