package app.feed

/**
 * The last row of the feed. Showing it asks the section for its next page; once it is on screen
 * the reader has reached the end of what is loaded.
 */
class SectionLoadingItem : PackageItem(CardType.Kind.Value.DIVIDER, false, false, false)
