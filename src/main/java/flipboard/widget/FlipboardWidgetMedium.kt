package flipboard.widget

import app.res2.LayoutRes

/**
 * Home-screen widget with the three newest stories of its section.
 */
class FlipboardWidgetMedium : FlipboardWidgetSmall(LayoutRes.widget_medium, 3)
