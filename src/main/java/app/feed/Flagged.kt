/*
 * isEnabled is read-only here; each implementing row decides its own value.
 */
package app.feed

/**
 * A row that can be switched off.
 */
interface Flagged {
    val isEnabled: Boolean
}
