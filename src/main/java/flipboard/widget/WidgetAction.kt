/*
 * Names the widgets' two custom broadcasts by string, and the providers match an intent's action
 * against keyValue.
 */
package flipboard.widget

/**
 * Broadcasts the widget providers handle besides the standard update.
 */
object WidgetAction {
    enum class Action(val keyValue: String) {
        /** The widget's section started loading. */
        ACTION_WIDGET_LOADING("flipboard.widget.action.LOADING"),
        /** The section finished loading; the widget shows its items again. */
        ACTION_WIDGET_REFRESH("flipboard.widget.action.REFRESH")
    }
}
