/*
 * Subscribes to a section's sidebar groups and hands the recommended-magazine group to the
 * caller's callback, returning the Disposable that ends the subscription. The consumer takes the
 * first group with the recommended usage type and acts only on carousel or list render hints. It
 * drops items whose local section is hidden or whose remoteid is null, then reports them with a
 * group id and page, or with nulls.
 */
package flipboard.util

import flipboard.model.FeedItem
import flipboard.model.SidebarGroup
import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

object RecommendedMagazinesLoader {
    fun subscribeRecommendedMagazines(section: Section, index: Int, filteredMagazineConsumer: (List<FeedItem>?, String?, Int?) -> Unit): Disposable {
        return section.getSidebarGroups().subscribe(RecommendedMagazinesConsumer(filteredMagazineConsumer, index))
    }

    private class RecommendedMagazinesConsumer internal constructor(private val filteredMagazineConsumer: (List<FeedItem>?, String?, Int?) -> Unit, private val index: Int) : Consumer<List<SidebarGroup>> {

        override fun accept(groups: List<SidebarGroup>) {
            if (groups == null || groups.isEmpty()) {
                return
            }
            val sidebarGroup = groups.firstOrNull { it.usageType == "recommended_topic_magazines" }
            val renderType = sidebarGroup?.renderHints?.firstOrNull()?.type
            // Since && binds tighter than ||, pageboxList passes on its own test; the non-empty
            // check only guards the carousel case.
            if ((renderType?.isNotEmpty() ?: false) && renderType == "pageboxCarousel" || renderType == "pageboxList") {
                val magazineList = sidebarGroup?.items?.filter {
                    val section = FlipboardManager.getInstance().sectionStore.getSectionByRemoteid(it.remoteid)
                    (section == null || !section.isHidden)
                }?.filter { it.remoteid != null }
                val groupId = sidebarGroup?.groupId
                val pageboxHints = sidebarGroup?.pageboxHints
                val pageIndex = pageboxHints?.pageIndex
                if (magazineList?.isNotEmpty() == true && pageIndex != null) {
                    // The magazines are placed no earlier than the page after the given index.
                    val nextPageIndex = Math.max(index + 1, pageIndex)
                    filteredMagazineConsumer.invoke(magazineList, groupId, nextPageIndex)

                } else {
                    // The list may be empty here when every item was filtered out.
                    filteredMagazineConsumer.invoke(magazineList, null, null)
                }
            }
        }
    }
}
