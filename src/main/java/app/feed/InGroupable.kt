package app.feed

/**
 * An item that may or may not be part of a group
 */
interface InGroupable {
    /**
     * Implementers report this themselves; HiddenItem copies it from the item it replaces.
     */
    val isInGroup: Boolean
}
