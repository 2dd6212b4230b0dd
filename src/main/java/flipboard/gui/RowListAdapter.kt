/*
 * Binds any item type to the platform's two-line list row, using caller-supplied functions for the
 * title and subtitle text. Replacing items redraws the whole list. listView wraps this adapter in
 * a vertical RecyclerView.
 */
package flipboard.gui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Two-line rows, a title and an optional subtitle, for the app's plain lists. A tap hands the row's
 * item to [onClick], a long press to [onLongClick].
 */
class RowListAdapter<T>(
    private val title: (T) -> CharSequence?,
    private val subtitle: (T) -> CharSequence?,
    private val onLongClick: ((T, View) -> Unit)? = null,
    private val onClick: (T) -> Unit
) : RecyclerView.Adapter<RowListAdapter.Holder>() {
    var items: List<T> = emptyList()
        set(value) {
            field = value
            // Every assignment rebinds all rows, even when the same list is assigned again.
            notifyDataSetChanged()
        }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These ids come from android.R.layout.simple_list_item_2, the layout onCreateViewHolder
         * inflates.
         */
        val titleView: TextView = view.findViewById(android.R.id.text1)
        val subtitleView: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.titleView.text = title(item)
        val subtitle = subtitle(item)
        holder.subtitleView.text = subtitle
        // An empty or null subtitle hides the second line, so a title-only row doesn't keep a
        // blank gap.
        holder.subtitleView.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The listener captures this binding's item; when a recycled holder is bound again, the
        // listener is replaced.
        holder.itemView.setOnClickListener { onClick(item) }
        // Without onLongClick, null clears any listener left from an earlier binding. The handler
        // returns true, which consumes the long press so no click follows it.
        holder.itemView.setOnLongClickListener(onLongClick?.let { action -> View.OnLongClickListener { action(item, it); true } })
    }

    /** A vertical list showing these rows. */
    fun listView(context: Context) = RecyclerView(context).also {
        it.layoutManager = LinearLayoutManager(context)
        it.adapter = this
    }
}
