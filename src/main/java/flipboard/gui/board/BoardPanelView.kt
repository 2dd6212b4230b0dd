/*
 * Shows the user's magazines in a RowListAdapter list that fills the panel. attach shows the
 * cached magazines at once and replaces them with each list the repository emits, until detach
 * disposes the subscription. A tap gets or creates the magazine's section, opens it and calls
 * onDismiss.
 */
package flipboard.gui.board

import android.widget.FrameLayout
import app.util.rx.ObserverAdapter
import flipboard.activities.FlipboardActivity
import flipboard.gui.RowListAdapter
import flipboard.gui.section.SectionPageLauncher
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.disposables.Disposable

/**
 * A panel of the user's magazines, fetched afresh when attached. Opening one also closes the panel
 * through [onDismiss].
 */
class BoardPanelView(private val activity: FlipboardActivity, private val onDismiss: () -> Unit) : FrameLayout(activity) {
    /**
     * "panel" until attach supplies a value; each tap uses whatever value is current.
     */
    private var navFrom = "panel"
    private var loading: Disposable? = null
    /**
     * The title falls back to the remote id, and the subtitle shows the magazine's visibility.
     */
    private val adapter = RowListAdapter<Magazine>({ it.title ?: it.remoteid }, { it.magazineVisibility }) { magazine ->
        val section = FlipboardManager.instance.sectionStore
            .getOrCreateSection(magazine.remoteid, "magazine", magazine.title, null, magazine.image?.originalURL, false)
        SectionPageLauncher.forSection(section).open(activity, navFrom)
        onDismiss()
    }

    init {
        addView(adapter.listView(activity), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun attach(target: Any?, navFrom: String) {
        this.navFrom = navFrom
        val user = FlipboardManager.instance.user
        // The user's cached magazines appear immediately, before the repository answers.
        adapter.items = user.magazines
        loading = FlipboardManager.instance.repository.loadMagazines().subscribeWith(object : ObserverAdapter<List<Magazine>>() {
            override fun onNext(value: List<Magazine>) {
                // Each emission replaces the whole list.
                adapter.items = value
            }
        })
    }

    fun detach() {
        // Disposing stops further onNext updates from reaching the adapter.
        loading?.dispose()
        loading = null
    }
}
