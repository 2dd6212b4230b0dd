/*
 * Shows sections in a RowListAdapter under an EditText, with all its inputs held in a State that a
 * caller can supply. refresh rebuilds the rows from the state's topic source and query. It runs
 * once at construction, after each edit of the field, and on every event of the user's event bus
 * while the view is bound.
 */
package flipboard.gui.sectionlist

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import app.res2.StringRes
import flipboard.activities.FlipboardActivity
import flipboard.gui.RowListAdapter
import flipboard.gui.section.SectionPageLauncher
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ActivityUtil
import flipboard.util.bindTo

/**
 * A list of sections under a search field: the user's own, or every section the app knows. Typing
 * narrows it by title; a tap opens a section; in an editable list a long press opens its menu.
 */
class SectionListPresenter(private val activity: FlipboardActivity, private val state: State) {
    /**
     * Everything the list reads or writes lives here, so whoever owns the state keeps the query
     * and the titles when a new presenter is built over it.
     */
    interface State {
        var isLoading: Boolean
        var isEditable: Boolean
        var screenName: String
        var sectionTitles: MutableMap<Section, String>
        var filter: Filter
        var searchQuery: CharSequence
        var topicSource: TopicSource
    }

    /** A list's own state, for lists outside the main screen. */
    class ListState(override var screenName: String, override var topicSource: TopicSource, override var isEditable: Boolean) : State {
        override var isLoading = false
        /**
         * Per-section display titles, used in place of a section's own title.
         */
        override var sectionTitles: MutableMap<Section, String> = mutableMapOf()
        override var filter = Filter.ALL
        override var searchQuery: CharSequence = ""
    }

    enum class Filter { ALL }

    enum class TopicSource { USER_DEFINED, ALL }

    /**
     * A row's title is the state's override, else the section's title, else its remote id; its
     * subtitle is the feed type. A long press opens the overflow only in an editable list. A tap
     * opens the section with the screen name as the nav source.
     */
    private val adapter = RowListAdapter<Section>({ state.sectionTitles[it] ?: it.title ?: it.remoteId }, { it.feedType },
        { section, _ -> if (state.isEditable) ActivityUtil.showSectionOverflow(activity, section, state.screenName, 0) }) { section ->
        SectionPageLauncher.forSection(section).open(activity, state.screenName)
    }
    private val searchField = EditText(activity).apply {
        setHint(StringRes.section_search_hint)
        setSingleLine()
        // The text is set before init attaches the watcher, so restoring the query does not
        // trigger an extra refresh.
        setText(state.searchQuery)
    }
    val view: View = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        addView(searchField)
        addView(adapter.listView(activity), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
    }

    init {
        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // The query is stored in the state before refresh reads it back from there.
                state.searchQuery = s.toString()
                refresh()
            }
        })
        FlipboardManager.instance.user.eventBus.events().bindTo(view).subscribe { refresh() }
        // Fills the list once at start, because no text change has fired yet.
        refresh()
    }

    fun refresh() {
        val manager = FlipboardManager.instance
        // USER_DEFINED shows only the user's sections. ALL adds every stored section except those
        // of type "feed" and "synthetic"; distinct keeps each section once, with the user's
        // sections first.
        val sections = if (state.topicSource == TopicSource.USER_DEFINED) manager.user.sections
        else (manager.user.sections + manager.sectionStore.all().filter { it.feedType != "feed" && it.feedType != "synthetic" }).distinct()
        val query = state.searchQuery.toString().trim()
        // Hidden sections are always dropped. The trimmed query matches any part of a title,
        // ignoring case, so " tech " matches "Technology". An empty query keeps every section, and
        // a section without a title never matches a non-empty query.
        adapter.items = sections.filter { !it.isHidden && (query.isEmpty() || (it.title ?: "").contains(query, ignoreCase = true)) }
    }
}
