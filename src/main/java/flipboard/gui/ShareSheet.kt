/*
 * Builds a white vertical list of text rows as a share sheet: a heading, the item's URL, one row
 * per eligible magazine, an optional row for other apps, and a cancel row. A tap on a magazine row
 * flips the item into that magazine through the repository. A successful flip and a hand-off to
 * another app both tell the dismiss listener, while cancel tells the cancel listener. The caller
 * places sheetView on screen.
 */
package flipboard.gui

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.res2.StringRes
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * The sheet for sharing an item: flip it into one of the user's magazines, or hand it to another app.
 * An item of type "image" is flipped as a photo from its local path. Cancel tells [cancelListener]; a
 * finished share tells the dismiss listener.
 */
class ShareSheet(
    private val activity: FlipboardActivity,
    private val section: Section?,
    private val item: FeedItem,
    private val magazineId: String?,
    private val navFrom: String,
    private val cancelListener: CancelListener,
    flipOnly: Boolean
) {
    interface CancelListener {
        fun onCancel()
    }

    interface DismissListener {
        fun onDismiss()
    }

    /**
     * Null until setOnDismissListener is called; a share that finishes earlier is not reported.
     */
    private var dismissListener: DismissListener? = null
    /**
     * 16dp in pixels, applied to every side of each row.
     */
    private val padding = (16 * activity.resources.displayMetrics.density).toInt()
    val sheetView: View

    init {
        val list = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
        }
        list.addView(row(activity.getString(StringRes.label_share), 20f, null))
        // An item with no URL gets an empty row here.
        list.addView(row(item.sourceURL ?: "", 14f, null))
        // A null magazineId keeps every magazine of the user; otherwise only the magazine with
        // that remote id is kept, which may leave none.
        val magazines = FlipboardManager.instance.user.magazines.filter { magazineId == null || it.remoteid == magazineId }
        for (magazine in magazines) {
            // The row shows the magazine's title, or its remote id when the title is null.
            list.addView(row(activity.getString(StringRes.share_flip_into_format, magazine.title ?: magazine.remoteid), 16f) {
                flip(magazine.remoteid)
            })
        }
        if (!flipOnly) {
            list.addView(row(activity.getString(StringRes.share_to_other_apps), 16f) {
                // A plain-text send intent carrying the item's URL, offered through the system
                // chooser without a title.
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, item.sourceURL)
                activity.startActivity(Intent.createChooser(send, null))
                // The dismiss listener is told as soon as the chooser starts, not when the other
                // app is done.
                dismissListener?.onDismiss()
            })
        }
        list.addView(row(activity.getString(android.R.string.cancel), 16f) { cancelListener.onCancel() })
        sheetView = list
    }

    fun setOnDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    private fun flip(magazineId: String) {
        // An item of type "image" is sent only as its URL in the last argument, so the call
        // becomes flip(id, null, null, url); any other type becomes flip(id, url, item, null).
        val isImage = item.type == "image"
        FlipboardManager.instance.repository
            .flip(magazineId, if (isImage) null else item.sourceURL, if (isImage) null else item, if (isImage) item.sourceURL else null)
            .subscribe({
                activity.toaster.show(activity.getString(StringRes.share_flipped))
                dismissListener?.onDismiss()
            }, {
                // A failed flip only shows a toast; the sheet stays up and the dismiss listener
                // isn't told.
                activity.toaster.show(activity.getString(StringRes.shareError))
            })
    }

    /**
     * A null onClick leaves the row without a listener, which is how the heading and URL rows are
     * built.
     */
    private fun row(text: String, size: Float, onClick: (() -> Unit)?) = TextView(activity).apply {
        this.text = text
        textSize = size
        setPadding(padding, padding, padding, padding)
        onClick?.let { click -> setOnClickListener { click() } }
    }
}
