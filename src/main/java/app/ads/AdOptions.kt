package app.ads

/**
 * Options a feed's ad requests are made with.
 */
class AdOptions
