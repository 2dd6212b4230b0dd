/*
 * Holds a developer override for section page templates. It has a fixed list of four templates,
 * built on first use, and a picker dialog that stores the chosen template in this object for
 * getForcedTemplate to return. Nothing here saves the choice anywhere else.
 */
package flipboard.gui.section

import android.content.Context
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.res2.StringRes
import flipboard.activities.TemplatePreviewView
import flipboard.model.SectionPageTemplate

/**
 * The page templates that section layouts can use, and the one a developer forces on every section
 * until the app restarts.
 */
object SectionManager {
    /**
     * Null means there is no override. The picker's row taps set it, and its neutral button clears
     * it.
     */
    private var forcedTemplate: SectionPageTemplate? = null

    /** Each template's areas as x, y, width, height fractions of the page, the same in both orientations. */
    private val templates by lazy {
        // In "One over two", for example, one frame spans the top half (0, 0, 1, .5), and below it
        // two frames sit side by side, each half the page wide, starting at x 0 and x .5.
        listOf(
            template("Single", floatArrayOf(0f, 0f, 1f, 1f)),
            template("Two stacked", floatArrayOf(0f, 0f, 1f, .5f), floatArrayOf(0f, .5f, 1f, .5f)),
            template("One over two", floatArrayOf(0f, 0f, 1f, .5f), floatArrayOf(0f, .5f, .5f, .5f), floatArrayOf(.5f, .5f, .5f, .5f)),
            template("Grid of four", floatArrayOf(0f, 0f, .5f, .5f), floatArrayOf(.5f, 0f, .5f, .5f),
                floatArrayOf(0f, .5f, .5f, .5f), floatArrayOf(.5f, .5f, .5f, .5f))
        )
    }

    private fun template(name: String, vararg frames: FloatArray) = SectionPageTemplate().apply {
        this.name = name
        // Each float array is read as x, y, width and height, so it needs at least four values.
        // Only the portrait frame is set.
        areas = frames.map { f ->
            SectionPageTemplate.Area().apply {
                portrait = SectionPageTemplate.Frame().apply { x = f[0]; y = f[1]; width = f[2]; height = f[3] }
            }
        }
    }

    @JvmStatic
    fun getForcedTemplate(): SectionPageTemplate? = forcedTemplate

    /** Offers the templates, each with a preview; [onPicked] gets the picked name, or null for none. */
    @JvmStatic
    fun pickForcedTemplate(context: Context, onPicked: (CharSequence?) -> Unit) {
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // The dialog is created before the rows are added, so that each row's click handler can
        // dismiss it.
        val dialog = AlertDialog.Builder(context)
            .setTitle(StringRes.force_template_title)
            .setView(ScrollView(context).apply { addView(list) })
            .setNeutralButton(StringRes.force_template_none) { _, _ ->
                forcedTemplate = null
                onPicked(null)
            }
            .create()
        // Previews are 120dp squares in pixels, e.g. 360 at density 3.
        val previewHeight = (120 * context.resources.displayMetrics.density).toInt()
        for (template in templates) {
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(context).apply { text = template.name })
                addView(TemplatePreviewView(context, template, true, true), LinearLayout.LayoutParams(previewHeight, previewHeight))
                // The override is stored before onPicked runs, so the callback already sees it
                // through getForcedTemplate.
                setOnClickListener {
                    forcedTemplate = template
                    onPicked(template.name)
                    dialog.dismiss()
                }
            }
            list.addView(row)
        }
        dialog.show()
    }
}
