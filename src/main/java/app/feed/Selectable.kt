/*
 * Declares a single read-only flag; each implementer decides how it is computed.
 */
package app.feed

/**
 * A row that can be selected.
 */
interface Selectable {
    val isSelected: Boolean
}
