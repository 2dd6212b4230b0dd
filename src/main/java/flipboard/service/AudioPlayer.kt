/*
 * Keeps one MediaPlayer and the id of its item; play always goes through pause first, and every
 * start and stop is reported to the listeners as the item id with a playing flag.
 */
package flipboard.service

import android.media.MediaPlayer
import flipboard.model.AudioItem
import flipboard.model.FeedItem

/** Plays one audio item at a time and tells listeners which item plays. */
class AudioPlayer {
    private var player: MediaPlayer? = null
    private var playingId: String? = null
    private val listeners = mutableListOf<(String?, Boolean) -> Unit>()

    fun addPlaybackStateListener(listener: (String?, Boolean) -> Unit) {
        listeners.add(listener)
    }

    fun removePlaybackStateListener(listener: (String?, Boolean) -> Unit) {
        listeners.remove(listener)
    }

    /**
     * The null check keeps anything from counting as playing while nothing plays.
     */
    fun isPlaying(item: AudioItem<FeedItem>): Boolean = playingId != null && playingId == item.id

    fun play(item: AudioItem<FeedItem>, section: Section) {
        pause()
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        playingId = item.id
        try {
            mediaPlayer.setDataSource(Repository.resolve(item.audioUrl))
            // prepareAsync returns at once; playback starts in this callback once the source is
            // ready, and completion stops it through pause.
            mediaPlayer.setOnPreparedListener { it.start() }
            mediaPlayer.setOnCompletionListener { pause() }
            mediaPlayer.prepareAsync()
            ServiceLogger.log.printf("playing %s of %s", item.id, section.remoteId)
            // Listeners hear playing as soon as preparation starts, before any sound.
            notifyListeners(item.id, true)
        } catch (e: Exception) {
            ServiceLogger.log.printf("cannot play %s: %s", item.audioUrl, e)
            pause()
        }
    }

    fun pause() {
        val id = playingId ?: return
        player?.release()
        player = null
        playingId = null
        notifyListeners(id, false)
    }

    private fun notifyListeners(id: String?, playing: Boolean) {
        // Iterates a copy so a listener may remove itself during the callback.
        listeners.toList().forEach { it(id, playing) }
    }
}
