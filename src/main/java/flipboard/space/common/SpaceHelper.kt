package flipboard.space.common

/**
 * Hands a space's context to the cards of a feed. Feeds outside a space pass none.
 */
class SpaceHelper
