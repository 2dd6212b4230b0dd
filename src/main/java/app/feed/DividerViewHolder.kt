/*
 * Shows a static divider row inflated from package_divider. bind has nothing to update per item.
 */
package app.feed

import android.view.LayoutInflater
import android.view.ViewGroup

import app.res.R
import flipboard.service.Section

class DividerViewHolder(parent: ViewGroup) : FeedItemViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.package_divider, parent, false)
) {
    override fun bind(packageItem: PackageItem, section: Section) {
        // nothing for us to do
    }
}
