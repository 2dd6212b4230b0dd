package flipboard.activities

/**
 * View model of a screen that shows section boards.
 */
open class FlipboardViewModel : ActivityViewModel()
