/*
 * Shows a list of metrics as a row of text labels, rebuilt from scratch on every setMetrics call.
 * AvatarImageLoader.formatMetric turns each metric into its text, and the caller's predicate
 * decides whether a label is black or takes the stored unselected colour.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import flipboard.gui.section.AvatarImageLoader
import flipboard.model.Metric

/** A row of counts, such as followers and stories; selected ones stand out in the text colour. */
class MetricBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var unselectedTextColor = Color.GRAY

    /**
     * Only labels built by a later setMetrics call get the new colour; labels already shown keep
     * theirs.
     */
    fun setUnselectedTextColor(color: Int) {
        unselectedTextColor = color
    }

    fun setMetrics(metrics: List<Metric>, isSelected: (Metric) -> Boolean) {
        removeAllViews()
        // 16dp of right padding after each label, in pixels: at density 2 this is 32px.
        val spacing = (16 * resources.displayMetrics.density).toInt()
        for (metric in metrics) {
            // A metric the formatter returns null for gets no label at all.
            val text = AvatarImageLoader.formatMetric(context, metric) ?: continue
            addView(TextView(context).apply {
                this.text = text
                setTextColor(if (isSelected(metric)) Color.BLACK else unselectedTextColor)
                setPadding(0, 0, spacing, 0)
            })
        }
    }
}
