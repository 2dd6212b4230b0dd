/*
 * Turns raw feed items into typed valid items. toValidItem first builds the shared core, then
 * picks a kind by type. Images and section links are converted by helper extensions, each of which
 * yields null when a required field is missing. Packages convert their children with nested set,
 * which rejects packages inside packages, and drop children that fail. A package left with no
 * children fails too.
 */
package flipboard.model

/** Types whose items hold other items; they cannot stand inside another one. */
private val PACKAGE_TYPES = setOf("franchise", "group", "follow_discovery")

/**
 * The part every valid item has: null when the item has no id or no type, or when it is a
 * package (franchise, group, follow discovery) inside another package ([nested]).
 */
fun FeedItem.getValidCore(nested: Boolean): ValidItem<FeedItem>? {
    val itemId = id ?: return null
    val itemType = type ?: return null
    // Allows only one level of packaging: a group inside a franchise is dropped, while a post
    // inside it is kept.
    if (nested && itemType in PACKAGE_TYPES) {
        return null
    }
    // A creation time of 0 or less is stored as null, meaning unknown.
    return ValidItem(itemId, this, dateCreated.takeIf { it > 0 }, service)
}

/**
 * The valid kind of this item, from its type; null when the item lacks what its kind needs or
 * its type is not one that a feed shows. [nested] is true for an item inside a package.
 */
fun FeedItem.toValidItem(nested: Boolean = false): ValidItem<FeedItem>? {
    val core = getValidCore(nested) ?: return null
    return when (type) {
        "post", "status", "image" -> PostItem(core, title, authorSectionLink?.toValidSectionLink(), listOfNotNull(image?.toValidImage()))
        "album" -> PostItem(core, title, authorSectionLink?.toValidSectionLink(), items?.mapNotNull { it.image?.toValidImage() })
        "section" -> toSectionLinkItem(core)
        "video" -> toVideoItem(nested)
        "audio" -> audioUrl?.let { AudioItem(core, it) }
        "franchise", "group" -> items?.mapNotNull { it.toValidItem(true) }?.takeIf { it.isNotEmpty() }?.let {
            FranchiseItem(core, title, section?.toValidSectionLink(), it)
        }
        "follow_discovery" -> items?.mapNotNull { it.toValidItem(true) as? SectionLinkItem<FeedItem> }?.takeIf { it.isNotEmpty() }?.let {
            FollowDiscoveryItem(core, it)
        }
        "sectionCover" -> (section?.remoteid ?: remoteid)?.let {
            SectionCoverItem(core, it, title, description ?: text, image?.toValidImage(), image?.attribution,
                authorSectionLink?.toValidSectionLink(), authorImage?.toValidImage())
        }
        else -> null
    }
}

/**
 * A video item that the app can play (VideoUrlItem: it has a video URL and an image, whatever its
 * type), else a plain VideoItem for a "video" item, else null.
 */
fun FeedItem.toVideoItem(nested: Boolean): ValidItem<FeedItem>? {
    val core = getValidCore(nested) ?: return null
    val url = videoUrl
    val validImage = image?.toValidImage()
    val author = authorSectionLink?.toValidSectionLink()
    // A video URL together with a usable image makes a VideoUrlItem whatever the type.
    return when {
        url != null && validImage != null -> VideoUrlItem(core, title, validImage, author, duration, url, sourceDomain)
        type == "video" -> VideoItem(core, title, validImage, author, duration)
        else -> null
    }
}

/** Null when the image has no URL. */
fun Image.toValidImage(): ValidImage? = originalURL?.takeIf { it.isNotEmpty() }?.let { ValidImage(it, attribution) }

/** Null without a remote id. An author link shows the author's name and picture. */
fun FeedSectionLink.toValidSectionLink(): ValidSectionLink? = remoteid?.let {
    // The link's own title and image come first, then the author's name and picture.
    ValidSectionLink(it, feedType, title ?: authorDisplayName, (image ?: authorImage)?.toValidImage())
}

fun FeedSection.toValidSectionLink(): ValidSectionLink? = remoteid?.let {
    ValidSectionLink(it, feedType, title, tileImage?.toValidImage())
}

/** A section link needs the section's remote id, a title and an image (its own or the tile's). */
private fun FeedItem.toSectionLinkItem(core: ValidItem<FeedItem>): SectionLinkItem<FeedItem>? {
    // Each field comes from the item first and then from its section. An item titled "Tech" with
    // no image, whose section has a tile image, yields a link titled "Tech" with the tile image.
    val remoteId = remoteid ?: section?.remoteid ?: return null
    val linkTitle = title ?: section?.title ?: return null
    // Without a usable image the item is not a section link at all.
    val validImage = (image ?: section?.tileImage)?.toValidImage() ?: return null
    val linkFeedType = feedType ?: section?.feedType
    return SectionLinkItem(core, ValidSectionLink(remoteId, linkFeedType, linkTitle, validImage), linkTitle, linkFeedType,
        validImage, authorSectionLink?.toValidSectionLink(), authorDisplayName, authorImage?.toValidImage())
}
