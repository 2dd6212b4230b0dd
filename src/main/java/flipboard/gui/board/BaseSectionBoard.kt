/*
 * Base for a board that shows one section in a RecyclerView, keeping scroll position, per-section
 * saved state and an undo snackbar in step with the list. onCreate must run first: it records the
 * first visible row, hooks scroll listeners, registers a state store in the shared model keyed by
 * the section, and subscribes to scroll and fetch events, keeping each subscription in disposables
 * until onDestroy. setScrolling drives the state store: turning scrolling on restores or creates
 * state, and turning it off saves or clears it. Subclasses supply the state store, the list views
 * and loadMore.
 */
package flipboard.gui.board

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import app.util.ResourceUtils
import flipboard.flip.FlipViewAnimator
import flipboard.gui.section.SectionStateStore
import flipboard.service.Section
import flipboard.util.SectionBoardModel
import flipboard.util.bindTo
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Predicate

abstract class BaseSectionBoard(
  section: Section,
  protected val model: SectionBoardModel,
  navFrom: String
) : BoardControl {
  protected val boardSection: Section = section
  /**
   * Source label passed to the state store; it is replaced by model.carouselId after each save and
   * by "background" in resetNavFrom.
   */
  protected var navFrom: String = navFrom
    private set
  protected val disposables = mutableListOf<Disposable>()

  /**
   * First visible row, -1 until the first layout; it is updated only on downward scrolls, so it
   * can lag after scrolling up.
   */
  private var lastVisiblePosition = -1
    private set
  private val active = true
  protected var scrolling = false
    private set
  /** How many rows are on screen. */
  protected val visibleCount: Int
    get() = layoutManager.childCount
  private var snackbar: Snackbar? = null
  private val originSection = section

  protected abstract fun createSectionState(): SectionStateStore

  override fun getSavedState(): Bundle? {
    return null
  }

  open fun makeSnackbar(view: View, scrollToItem: Int): Snackbar {
    return BoardControl.BoardControlSnackbars.show(this, view, scrollToItem)
  }

  override fun onCreate(savedInstanceState: Bundle?) {

    val recyclerView = recyclerView
    // If the list is already laid out, the position can be read now; otherwise a layout listener
    // reads it after the next layout and removes itself so it runs once.
    if (recyclerView.isLaidOut && !recyclerView.isLayoutRequested) {
      lastVisiblePosition = layoutManager.findFirstVisibleItemPosition()
    } else {
      recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
          v.removeOnLayoutChangeListener(this)
          lastVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        }
      })
    }

    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

        // Load more once the list settles while the board is active.

        if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolling) {
          loadMore()
        }
      }

      // Only downward scrolls (dy > 0) refresh the stored position; upward scrolls leave it
      // unchanged.
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = if (dy > 0) {
        lastVisiblePosition = layoutManager.findFirstVisibleItemPosition()
      } else Unit
    })

    // Registered before the scroll subscription below so that its doOnNext finds a store for this
    // section.
    model.sectionStates[boardSection] = createSectionState()

    // Scroll events from every section share one stream; only this section's are kept, and each dy
    // is added to the stored offset, e.g. offset 120 plus dy 35 gives 155.
    disposables.add(
        SectionStateStore.scrollEvents
            .bindTo(recyclerView)
            .filter { it.sectionId() == boardSection.sectionId }
            .doOnNext { scrollEvent ->
              model.sectionStates[boardSection]?.apply { offset(offset() + scrollEvent.dy()) }
            }
            .subscribe())

    val eventFilter = FetchTriggeredFilter()
    // Any fetch-triggered event on the section's bus, observed on the main thread, dismisses a
    // showing undo snackbar.
    disposables += ResourceUtils.observeOnMain(
        boardSection
            .itemEventBus
            .events()
            .bindTo(rootView)
            .filter(eventFilter))
        .doOnNext { sectionItemEvent ->
          dismissSnackbar()
        }
        .subscribe()
  }

  override fun onDestroy() {
    // Disposes every subscription made in onCreate; the list itself is not cleared.
    disposables.forEach { it.dispose() }
  }

  override fun isEnabled(): Boolean = active

  override fun getSection() = originSection

  // Jumps close to the target first, then smooth-scrolls the rest of the way.
  private fun scrollBoardTo(position: Int) {

    val last = lastVisiblePosition

    // Far jumps are cut short so the smooth scroll covers at most ten rows: going to 0 from row 25
    // jumps to 10 first, and going to 30 jumps to 20; going to 5 jumps nowhere.
    if (position == 0 && last > 10) {
      recyclerView.scrollToPosition(10)
    } else if (position > 10) {
      recyclerView.scrollToPosition(position - 10)
    }

    // Posted so that the smooth scroll starts after the jump above has been applied.
    recyclerView.post { recyclerView.smoothScrollToPosition(position) }
  }

  override fun scrollTo(position: Int) {
    scrollBoardTo(position)
  }

  override fun showUndoSnackbar() {
    // fall back to the last known position when no item is fully visible
    var lastVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition()
    if (lastVisiblePos == -1) {
      lastVisiblePos = lastVisiblePosition
    }
    // The position is captured before scrolling to the top so that the snackbar can bring the user
    // back to it.
    scrollBoardTo(0)
    dismissSnackbar()
    snackbar = makeSnackbar(rootView, lastVisiblePos)
  }

  override fun setScrolling(scrolling: Boolean, animate: Boolean) {
    // Acts only when the value changes, so repeated calls with the same flag do nothing.
    if (this.scrolling != scrolling) {
      this.scrolling = scrolling
      FlipViewAnimator.setFlipped(rootView, scrolling)
      if (scrolling) {
        resumeOrPauseSection()
      } else {
        switchSectionState()
      }
    }
  }

  private fun dismissSnackbar() {
    snackbar?.let { dismissingSnackbar ->
      if (dismissingSnackbar.isShown) {
        dismissingSnackbar.dismiss()
        snackbar = null
      }
    }
  }

  private fun switchSectionState() {
    val hasSwitchedSection = model.sectionFlags[boardSection] ?: false
    // A set flag means the state is discarded instead of saved, and the flag is reset so that the
    // next stop saves normally.
    if (hasSwitchedSection) {
      model.sectionStates[boardSection]?.clearState()
      model.sectionFlags[boardSection] = false
    } else {
      // save state, then take the model's current 'navfrom' value
      model.sectionStates[boardSection]?.saveState(boardSection, navFrom)
      // The order matters: the save above records the old navFrom before it is replaced.
      navFrom = model.carouselId
    }
  }

  protected open fun resumeOrPauseSection() {
    model.sectionStates[boardSection]?.apply {
      // Existing state is restored, and a missing one is created with the current navFrom; nothing
      // happens if onCreate has not registered a store.
      if (hasState()) {
        restoreState()
      } else {
        createState(boardSection, navFrom)
      }
    }
  }

  override fun resetNavFrom() {
    navFrom = "background"
  }

  override fun isAtTop(): Boolean {
    // canScrollVertically(-1) is false when the list cannot move further up, that is, when it
    // shows its top.
    return !recyclerView.canScrollVertically(-1)
  }

  fun addScrollListener(onScrollListener: RecyclerView.OnScrollListener) {
    recyclerView.addOnScrollListener(onScrollListener)
  }

  fun removeScrollListener(onScrollListener: RecyclerView.OnScrollListener) {
    recyclerView.removeOnScrollListener(onScrollListener)
  }

  /**
   * Called when scrolling settles while the board is active.
   */
  abstract fun loadMore()

  /**
   * Passes only FetchTriggeredEvent items, for the snackbar-dismissing subscription in onCreate.
   */
  private class FetchTriggeredFilter : Predicate<Section.SectionItemEvent> {
    override fun test(sectionItemEvent: Section.SectionItemEvent): Boolean {
      return sectionItemEvent is Section.SectionItemEvent.FetchTriggeredEvent
    }
  }
}
