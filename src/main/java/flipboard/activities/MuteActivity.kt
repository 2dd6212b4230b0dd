/*
 * Lists the muted authors from the user's state and unmutes the one tapped. The repository call
 * returns the updated user, which is installed before the list is read again from it. The empty
 * view shows whenever the adapter holds no names.
 */
package flipboard.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import app.res2.StringRes
import flipboard.service.FlipboardManager

/**
 * The authors the user muted; tapping one unmutes it.
 */
class MuteActivity : FlipboardActivity() {
    private lateinit var adapter: ArrayAdapter<String>

    override fun getNavFrom(): String = "mute"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(StringRes.settings_muted_authors)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        val empty = TextView(this).apply { setText(StringRes.settings_muted_authors_none) }
        val list = ListView(this).apply {
            adapter = this@MuteActivity.adapter
            emptyView = empty
            setOnItemClickListener { _, _, position, _ -> unmute(this@MuteActivity.adapter.getItem(position)!!) }
        }
        setContentView(FrameLayout(this).apply {
            addView(list)
            addView(empty)
        })
        showMutes()
        // The result is OK as soon as the screen opens, so the caller sees OK however the screen
        // is left.
        setResult(RESULT_OK)
    }

    private fun showMutes() {
        adapter.clear()
        adapter.addAll(FlipboardManager.instance.user.stateCopy.state.mutedAuthors)
    }

    private fun unmute(author: String) {
        val manager = FlipboardManager.instance
        // On failure the list stays as it was and only an error toast appears.
        manager.repository.setMuted(author, false).subscribe({ user ->
            manager.setUser(user)
            showMutes()
        }, { toaster.showError(getString(StringRes.action_failed)) })
    }
}
