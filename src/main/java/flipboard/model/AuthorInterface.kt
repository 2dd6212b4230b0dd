/*
 * Lets code read the author link from any item kind that implements it.
 */
package flipboard.model

/**
 * A valid item that names its author's section.
 */
interface AuthorInterface {
    val authorSectionLink: ValidSectionLink?
}
