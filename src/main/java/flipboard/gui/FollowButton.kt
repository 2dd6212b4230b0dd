/*
 * Holds the section and the source label passed along when unfollowing. A click either removes the
 * section from home or sets it in home and updates the user, and the button stays disabled until
 * the request ends.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import app.res2.StringRes
import flipboard.io.HomeSectionManager
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * Follows a section, or stops following it. Shows "Following" for a followed section when the follow
 * state is shown.
 */
class FollowButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    private var section: Section? = null
    private var from = "unknown"
    private var feedId: String? = null
    private var showFollowState = true

    init {
        setOnClickListener { toggle() }
        updateText()
    }

    fun setFrom(from: String) {
        this.from = from
    }

    /** The feed the button is shown in. */
    fun setFeedId(feedId: String?) {
        this.feedId = feedId
    }

    fun setSection(section: Section) {
        this.section = section
        updateText()
    }

    fun setShowFollowState(show: Boolean) {
        showFollowState = show
        updateText()
    }

    /**
     * False while no section is set.
     */
    private fun isFollowing() = section?.let { FlipboardManager.instance.user.isFollowing(it) } == true

    private fun toggle() {
        val section = section ?: return
        val manager = FlipboardManager.instance
        // Unfollowing goes through the home manager with the source label. Following sets the
        // section in home and applies the returned data to the user.
        val change = if (isFollowing()) {
            HomeSectionManager.removeFromHome(section, from)
        } else {
            manager.repository.setInHome(section.remoteId, true).doOnNext { manager.user.update(it) }
        }
        isEnabled = false
        // Success and failure both redraw the label, and updateText also re-enables the button;
        // completion re-enables it too.
        change.subscribe({ updateText() }, { updateText() }, { isEnabled = true })
    }

    private fun updateText() {
        isEnabled = true
        // With the follow state hidden, the label always reads Follow.
        setText(if (isFollowing() && showFollowState) StringRes.follow_button_following else StringRes.follow_button_follow)
    }
}
