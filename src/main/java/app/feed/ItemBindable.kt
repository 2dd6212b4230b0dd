package app.feed

/**
 * Marks a row whose card binds the item itself rather than through a view model.
 */
interface ItemBindable
