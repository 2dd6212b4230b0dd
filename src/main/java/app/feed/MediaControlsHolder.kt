/*
 * Shows a play/pause icon and a duration label for one audio or video item at a time. bind stores
 * the item and resets the icon to play. While the view is attached with an audio item bound,
 * onPlaybackStateChanged receives the audio manager's playback updates and swaps the icon.
 * Attaching registers that listener and detaching removes it, so registration follows the view's
 * window lifecycle rather than bind calls.
 */
package app.feed

import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.res2.DrawableValues
import app.res2.IdRes
import app.util.ResourceUtils
import flipboard.model.AudioItem
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.model.VideoItem
import flipboard.service.FlipboardManager
import flipboard.util.SectionItemActions

/**
 * Binds the play/pause icon and the duration label of audio and video items.
 */
class MediaControlsHolder (itemView: View, private val actionHandler: SectionItemActions) {
    private val playIcon: ImageView = itemView.findViewById(IdRes.playback_play_pause_icon)
    private val durationView: TextView? = itemView.findViewById(IdRes.playback_duration)
    /**
     * Last bound item, read by the playback callback and the attach listener.
     */
    private var item: ValidItem<FeedItem>? = null

    private fun onPlaybackStateChanged(playingId: String?, playing: Boolean) {
        // Pause shows only when this item is an audio item, is the one playing and playback is
        // active; any other playing id shows play.
        val isPlaying = item is AudioItem<*> && (item as AudioItem<FeedItem>).id == playingId
        playIcon.setImageResource(if (isPlaying && playing) DrawableValues.ic_pause else DrawableValues.ic_play)
    }

    fun bind(validItem: ValidItem<FeedItem>?) {
        item = validItem
        playIcon.setImageResource(DrawableValues.ic_play)
        val isAudio = validItem is AudioItem<*>
        // Video items show the icon too, but only audio items get a click handler; null or other
        // items hide it.
        var isVisible = isAudio
        if (!isAudio) {
            isVisible = validItem is VideoItem<*>
        }
        playIcon.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (isAudio) {
            playIcon.setOnClickListener { actionHandler.toggleAudio(validItem as AudioItem<FeedItem>) }
        } else {
            playIcon.setOnClickListener(null)
            playIcon.setClickable(false)
        }
        var duration: String? = null
        if (validItem is VideoItem<*>) {
            val videoDuration = validItem.duration
            if (videoDuration != null) {
                // The duration is treated as seconds, so formatElapsedTime renders 75 as "01:15".
                duration = DateUtils.formatElapsedTime(videoDuration.toLong())
            }
        }
        // Non-video items and videos without a duration pass null here.
        durationView?.let { ResourceUtils.setTextOrGone(it, duration) }

    }

    /**
     * Hides both controls without clearing the bound item.
     */
    fun hide() {
        playIcon.visibility = View.GONE
        if (durationView != null) durationView.isVisible = false
    }

    init {
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (item is AudioItem<*>) {
                    // Registration happens only if an audio item is bound when the view attaches.
                    FlipboardManager.getInstance().getAudioManager().addPlaybackStateListener(this@MediaControlsHolder::onPlaybackStateChanged)
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Removed whatever the item is now, as a rebind may have replaced the audio item.
                FlipboardManager.getInstance().getAudioManager().removePlaybackStateListener(this@MediaControlsHolder::onPlaybackStateChanged)
            }
        })
    }
}
