package flipboard.model

/**
 * A link to a section that can be opened: its remote id, feed type ("magazine", "topic",
 * "profile", ...), title and image.
 */
data class ValidSectionLink(
    val remoteId: String,
    val feedType: String? = null,
    val title: String? = null,
    val image: ValidImage? = null
)
