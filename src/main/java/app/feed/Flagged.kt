package app.feed

/**
 * A row that can be switched off; a disabled row is not counted as content.
 */
interface Flagged {
    val isEnabled: Boolean
}
