/*
 * Lists the repository's request log as rows, with each entry's first line as the title and the
 * rest of the entry as the subtitle.
 */
package flipboard.gui.requestlog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import flipboard.gui.RowListAdapter
import flipboard.service.Repository

/** The app's latest requests to the content server, newest first. */
class RequestLogFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // An entry without a newline shows whole as the title, with an empty subtitle. Tapping a
        // row does nothing.
        val adapter = RowListAdapter<String>({ it.substringBefore('\n') }, { it.substringAfter('\n', "") }) {}
        // The log is copied and reversed when the view is created, so later requests only appear
        // once the view is rebuilt.
        adapter.items = Repository.requestLog.reversed()
        return adapter.listView(inflater.context)
    }
}
