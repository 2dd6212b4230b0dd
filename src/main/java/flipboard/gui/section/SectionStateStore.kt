/*
 * Tracks one board's viewing session in plain fields. createState or restart begins a session,
 * onEnter and restoreState resume timing, and saveState pauses timing and submits an exit usage
 * event; clearState zeroes the counters. The companion's scroll subject is shared by all instances
 * and is exposed for subscribing only, as scrollEvents.
 */
package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The viewing session of one section's board: whether it is the page in view, how far it is
 * scrolled, and what was seen, opened and placed in it. Leaving the page reports the session as
 * one exit event.
 */
class SectionStateStore @JvmOverloads constructor(
    private val logItemViews: Boolean,
    isTopSection: Boolean = false,
    relatedSection: Section? = null,
    wrapperSection: Section? = null,
    navItem: FeedItem? = null
) {
    /**
     * Carries one scroll's section id and its vertical delta.
     */
    class ScrollEvent(private val sectionId: String, private val dy: Int) {
        fun sectionId() = sectionId
        fun dy() = dy
    }

    /** Items opened from the board. */
    var count = 0
    private var offset = 0
    private var active = false
    private var hasState = false
    private var navFrom: String? = null
    /**
     * The time of the last entry. restoreState sets it, and clearState never resets it.
     */
    private var enteredAt = 0L
    /**
     * Active time summed over the session's finished stretches.
     */
    private var timeSpent = 0L
    /**
     * A set, so an item seen twice counts once.
     */
    private val viewedItems = mutableSetOf<String>()
    private var newItemCount = 0
    private var adsPlaced = 0
    private var reachedEnd = false

    fun offset() = offset

    fun offset(offset: Int) {
        this.offset = offset
    }

    fun isActive() = active

    fun hasState() = hasState

    /** Starts a new session for the section. */
    fun createState(section: Section, navFrom: String) {
        // clearState leaves navFrom and enteredAt alone, and onEnter then overwrites both.
        clearState()
        hasState = true
        onEnter(section, navFrom)
    }

    fun onEnter(section: Section, navFrom: String) {
        this.navFrom = navFrom
        restoreState()
    }

    fun restoreState() {
        active = true
        enteredAt = System.currentTimeMillis()
    }

    /** Pauses the session and reports it so far. */
    fun saveState(section: Section, navFrom: String) {
        // Time is added only while active, so a second save without a restore in between adds
        // nothing. Entering at 1,000 ms and saving at 61,000 ms adds 60,000; saving again adds 0.
        if (active) {
            timeSpent += System.currentTimeMillis() - enteredAt
            active = false
        }
        // The event is submitted on every call, active or not, with the running total and the
        // number of distinct viewed ids. For nav_from, the value stored on entry is used before
        // the argument.
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.type, section.feedType)
            .set(UsageEvent.CommonEventData.nav_from, this.navFrom ?: navFrom)
            .set(UsageEvent.CommonEventData.number_items, viewedItems.size)
            .set(UsageEvent.CommonEventData.time_spent, timeSpent)
            .submit()
    }

    fun clearState() {
        hasState = false
        active = false
        count = 0
        offset = 0
        timeSpent = 0
        viewedItems.clear()
        newItemCount = 0
        adsPlaced = 0
        reachedEnd = false
    }

    /** A session begun more than half an hour ago counts as over. */
    fun isExpired() = hasState && System.currentTimeMillis() - enteredAt > EXPIRY_MILLIS

    fun restart(section: Section, navFrom: String) {
        // Reports the old session before starting a new one. In the other order, createState would
        // clear the counters first and the report would carry zeroed values.
        saveState(section, navFrom)
        createState(section, navFrom)
    }

    fun onItemViewed(section: Section, item: FeedItem, navFrom: String) {
        if (logItemViews) {
            // Ids are recorded only when logItemViews is on, and items without an id are skipped.
            item.id?.let { viewedItems.add(it) }
        }
    }

    fun addNewItemCount(count: Int) {
        newItemCount += count
    }

    fun setReachedEnd(reachedEnd: Boolean) {
        this.reachedEnd = reachedEnd
    }

    fun onAdPlaced() {
        adsPlaced++
    }

    companion object {
        /**
         * 30 × 60 × 1000 = 1,800,000 ms. isExpired measures from enteredAt, which every
         * restoreState resets, so it is the time since the last entry.
         */
        private const val EXPIRY_MILLIS = 30 * 60 * 1000L
        private val scrollSubject = PublishSubject.create<ScrollEvent>()
        /**
         * Typed as Observable, so callers can subscribe but cannot emit.
         */
        val scrollEvents: Observable<ScrollEvent> = scrollSubject
    }
}
