package flipboard.model

/**
 * An image that has a URL.
 */
data class ValidImage(val originalURL: String, val attribution: String? = null)
