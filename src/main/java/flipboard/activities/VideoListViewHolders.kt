/*
 * Builds the list's row views in code: a shared helper makes padded, full-width text views, and
 * each holder fills its view in bind from the row it gets. The current-video holder stacks a large
 * title over a smaller publisher line inside a vertical layout.
 */
package flipboard.activities

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.res2.StringRes
import flipboard.model.FeedItem
import flipboard.model.VideoUrlItem
import flipboard.util.SectionItemActions

private fun rowText(parent: ViewGroup, textSize: Float) = TextView(parent.context).apply {
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    // 16 dp converted to pixels by the screen density, e.g. 32 px at density 2.
    val padding = (16 * resources.displayMetrics.density).toInt()
    setPadding(padding, padding, padding, padding)
    this.textSize = textSize
}

/**
 * The video now playing: its title, and its publisher, which opens the publisher's section.
 */
class CurrentVideoInfoViewHolder(parent: ViewGroup, private val actionHandler: SectionItemActions) :
    VideoListViewHolder(LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }) {
    private val titleView = rowText(parent, 20f).also { (itemView as LinearLayout).addView(it) }
    private val publisherView = rowText(parent, 14f).also { (itemView as LinearLayout).addView(it) }

    override fun bind(item: VideoListItem) {
        // A row whose item is not a video URL item leaves both lines empty, and a tap on the
        // publisher then does nothing.
        val video = (item as CurrentVideoInfoItem).item as? VideoUrlItem<FeedItem>
        titleView.text = video?.title
        val link = video?.authorSectionLink
        publisherView.text = link?.title
        // The listener is set again on every bind, replacing the one from the previous row,
        // because holders are reused.
        publisherView.setOnClickListener { link?.let { actionHandler.openLinkSection(it) } }
    }
}

class HeaderViewHolder(parent: ViewGroup) : VideoListViewHolder(rowText(parent, 16f)) {
    override fun bind(item: VideoListItem) {
        (itemView as TextView).text = (item as HeaderItem).title
    }
}

class NoMoreVideosViewHolder(parent: ViewGroup) : VideoListViewHolder(rowText(parent, 14f)) {
    override fun bind(item: VideoListItem) {
        (itemView as TextView).setText(StringRes.no_more_videos)
    }
}
