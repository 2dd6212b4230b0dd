/*
 * Subclasses build their view once and refill it in bind whenever RecyclerView reuses the holder.
 */
package app.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import flipboard.service.Section

/**
 * A card of the section feed; CardType binds each row through bind.
 */
abstract class FeedItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(packageItem: PackageItem, section: Section)
}
