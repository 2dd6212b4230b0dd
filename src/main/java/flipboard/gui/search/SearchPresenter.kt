/*
 * Wraps a SectionListPresenter over every known section. The list is built by the first getView
 * and reused after that, and its state lives as long as this presenter.
 */
package flipboard.gui.search

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.util.AndroidUtil
import flipboard.activities.FlipboardActivity
import flipboard.gui.sectionlist.SectionListPresenter

/** Explore: search every section the app knows by title. */
class SearchPresenter(private val activity: FlipboardActivity, container: ViewGroup?, launchExtras: Bundle?) {
    private val state = SectionListPresenter.ListState("explore", SectionListPresenter.TopicSource.ALL, isEditable = false)
    private var list: SectionListPresenter? = null

    /**
     * Later calls return the same view, so the typed query and the list survive.
     */
    fun getView(): View = (list ?: SectionListPresenter(activity, state).also { list = it }).view

    /** Brings the results up to date as the page opens. */
    fun attach(target: Any?, navFrom: String?) {
        // Does nothing until getView has built the list.
        list?.refresh()
    }

    fun detach() {
        // Leaving the page hides any soft keyboard the search field opened.
        AndroidUtil.hideSoftKeyboard(activity)
    }
}
