/*
 * Builds the content of a bottom sheet each time show is called: a heading, the section's feed
 * type when it is set, and a list of related links when there are any. Nothing is kept between
 * calls, so every show makes a new dialog.
 */
package flipboard.gui.section

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import flipboard.activities.FlipboardActivity
import flipboard.gui.RowListAdapter
import flipboard.model.ValidSectionLink
import flipboard.service.Section

/**
 * A sheet about a section: its title and kind and, under a related section, that section's other
 * links; picking one hands it to [onItemSelected].
 */
class SectionInfoSheet @JvmOverloads constructor(
    private val activity: FlipboardActivity,
    private val section: Section,
    private val relatedSection: Section? = null,
    private val relatedLinks: List<ValidSectionLink>? = null,
    private val onItemSelected: ((ValidSectionLink) -> Unit)? = null
) {
    fun show() {
        val sheet = BottomSheetDialog(activity)
        // 16dp in pixels, used as padding on all sides of the sheet's content.
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        content.addView(TextView(activity).apply {
            // For a related section titled "Tech" and a section titled "AI", the heading is "Tech:
            // AI". Equal titles show once, and a missing title is left out.
            text = listOfNotNull(relatedSection?.title, section.title).distinct().joinToString(": ")
            textSize = 20f
        })
        section.feedType?.let { content.addView(TextView(activity).apply { text = it }) }
        // Null or empty relatedLinks leave the list out altogether.
        if (!relatedLinks.isNullOrEmpty()) {
            // Rows show only the link title. The sheet is dismissed before onItemSelected runs,
            // and with no callback a tap just closes it.
            val adapter = RowListAdapter<ValidSectionLink>({ it.title }, { null }) { link ->
                sheet.dismiss()
                onItemSelected?.invoke(link)
            }
            adapter.items = relatedLinks
            content.addView(adapter.listView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        sheet.setContentView(content)
        sheet.show()
    }
}
