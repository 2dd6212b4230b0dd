package flipboard.gui

import androidx.recyclerview.widget.RecyclerView

/** The view holders of the list's attached children, in child order. */
fun RecyclerView.viewHolders(): List<RecyclerView.ViewHolder> =
    (0 until childCount).map { getChildViewHolder(getChildAt(it)) }
