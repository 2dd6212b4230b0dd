/*
 * Wraps a RecyclerView inside a SwipeRefreshLayout and tracks which item views are on screen. It
 * toggles FlipViewAnimator visibility for each item and reports how much of each VisibilityAware
 * holder is visible through onHeaderViewVisibilityChange. updateVisibility does the work: it walks
 * the layout manager's visible positions and either hides every holder or, while active, measures
 * each view's on-screen rectangle. onVisibilityChanged sets isActive and runs that pass, and
 * initListeners ties adapter, layout, scroll and attach events to it. initListeners needs the
 * layout manager and adapter already set, and every touch event goes to FloatingViewCoordinator.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.res2.IdRes
import app.res2.Styleable
import app.view.visibility.VisibilityListener
import flipboard.flip.FlipViewAnimator
import flipboard.util.TraceLog

class ActivePageRecyclerViewWrapper : FrameLayout, VisibilityListener {
    private var isActive: Boolean = false
    /**
     * Receives a percent from 0 to 100, and only when it differs from the last value reported.
     */
    var onHeaderViewVisibilityChange: ((Int) -> Unit)? = null
    /**
     * Holds one value for all VisibilityAware holders, not one per holder.
     */
    private var lastVisiblePercent = 0
    private var headerOffset = 0f

    val swipeRefreshLayout = SwipeRefreshLayout(context)
    val recyclerView = RecyclerView(context)

    init {
        addView(swipeRefreshLayout)
        recyclerView.id = IdRes.recycler_view
        swipeRefreshLayout.addView(recyclerView)
    }

    /**
     * Lazy, so the cast runs on first use and fails if the layout manager is missing or is not a
     * LinearLayoutManager.
     */
    private val layoutManagerHolder = lazy { recyclerView.layoutManager as LinearLayoutManager }
    private val layoutManager: LinearLayoutManager
        get() = layoutManagerHolder.value
    /**
     * Holders currently marked visible, so FlipViewAnimator.setVisible is called only when an
     * item's state actually changes.
     */
    private val visibleViewHolders = mutableSetOf<RecyclerView.ViewHolder>()
    /**
     * Both ends are -1 when the layout manager has no visible item.
     */
    private val visibleViewsRange: Pair<Int, Int>
        get() {
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            return Pair(firstVisibleItemPosition, lastVisibleItemPosition)
        }
    /**
     * Declared after recyclerView because property initializers run in order, so the coordinator
     * gets the created view.
     */
    val floatingViewCoordinator = FloatingViewCoordinator(this, recyclerView)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(attrs)
    }

    interface VisibilityAware

    private fun updateVisiblePercent(viewHolder: RecyclerView.ViewHolder, visiblePercent: Int) {
        // Other holder types are still shown or hidden but never report a percent.
        if (viewHolder is VisibilityAware) {
            if (lastVisiblePercent != visiblePercent) {
                lastVisiblePercent = visiblePercent
                onHeaderViewVisibilityChange?.invoke(visiblePercent)
            }
        }
    }

    private fun notifyViewInvisible(viewHolder: RecyclerView.ViewHolder) {
        TraceLog.log("ActivePageRecyclerViewWrapper:notifyViewInvisible")
        if (visibleViewHolders.contains(viewHolder)) {
            FlipViewAnimator.setVisible(viewHolder.itemView, false)
            visibleViewHolders.remove(viewHolder)
        }
    }

    private fun notifyViewVisible(viewHolder: RecyclerView.ViewHolder) {
        TraceLog.log("ActivePageRecyclerViewWrapper:notifyViewVisible")
        if (!visibleViewHolders.contains(viewHolder)) {
            FlipViewAnimator.setVisible(viewHolder.itemView, true)
            visibleViewHolders.add(viewHolder)
        }
    }

    /**
     * With false, every holder in range is hidden. With true, each view is measured only while
     * isActive; otherwise nothing changes.
     */
    private fun updateVisibility(isVisible: Boolean) {
        val visibleRange = visibleViewsRange
        var pos = visibleRange.first
        val lastPos = visibleRange.second
        // Skips the pass when nothing is laid out or the range is empty.
        if (pos == -1 || lastPos == -1 || pos > lastPos) return
        while (true) {
            val view = layoutManager.findViewByPosition(pos)
            if (view != null) {
                val viewHolder = recyclerView.getChildViewHolder(view)
                if (!isVisible) {
                    notifyViewInvisible(viewHolder)
                    updateVisiblePercent(viewHolder, 0)
                } else if (isActive) {
                    val r = Rect()
                    view.getLocalVisibleRect(r)
                    // getLocalVisibleRect gives the unclipped part in the view's own coordinates.
                    // For example, with height 400, top 100 and bottom 400, topVisible holds and
                    // the percent is 300 * 100 / 400 = 75.
                    val topVisible = (r.top > 0) && (r.top < view.height)
                    val bottomVisible = r.bottom in 1..(view.height - 1)
                    // A view that is fully on screen has top 0 and bottom equal to its height, so
                    // neither partial flag is set.
                    val fullyVisible = r.top == 0 && r.bottom == view.height
                    // Share of the view's height that is currently on screen, in percent
                    val visibleViewPercent = when {
                        topVisible || bottomVisible -> {
                            val visibleHeight = r.height()
                            visibleHeight * 100 / (view.height)
                        }
                        fullyVisible -> 100
                        else -> 0
                    }
                    val isViewVisible = visibleViewPercent > 0
                    if (isViewVisible) {
                        notifyViewVisible(viewHolder)
                        updateVisiblePercent(viewHolder, visibleViewPercent)
                    } else {
                        notifyViewInvisible(viewHolder)
                        updateVisiblePercent(viewHolder, 0)
                    }
                }
            }
            // The range is inclusive, so the last visible position is handled before the loop
            // ends.
            if (pos == lastPos) {
                return
            }
            pos++
        }
    }

    private fun readAttributes(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, Styleable.ActivePageRecyclerViewWrapper, 0, 0)
        headerOffset = typedArray.getDimension(Styleable.ActivePageRecyclerViewWrapper_headerOffset, headerOffset)
        // Keeps the coordinator's offset in step with the XML value; the one-argument constructor
        // leaves both at 0.
        floatingViewCoordinator.headerOffset = headerOffset
        typedArray.recycle()
    }

    /**
     * The coordinator's result is returned as this view's dispatch result.
     */
    override fun dispatchTouchEvent(ev: MotionEvent) = floatingViewCoordinator.handleTouchEvent(ev)


    override fun onVisibilityChanged(isVisible: Boolean): Boolean {
        // Set before the pass so that becoming visible takes the measuring branch.
        isActive = isVisible
        updateVisibility(isVisible)
        floatingViewCoordinator.visible = isVisible
        return isVisible
    }

    fun initListeners() {
        if (recyclerView.layoutManager == null || recyclerView.adapter == null) {
            throw IllegalStateException("Calling init() before setting RecyclerView's Layout Manager and Adapter")
        }
        with(recyclerView) {
            adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    updateVisibility(false)
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                    // A change that starts above the last visible position hides every visible
                    // holder. The strict comparison means a change exactly at the last visible
                    // position does not.
                    if (positionStart < visibleViewsRange.second) {
                        updateVisibility(false)
                    }
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    if (positionStart < visibleViewsRange.second) {
                        updateVisibility(false)
                    }
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    if (positionStart < visibleViewsRange.second) {
                        updateVisibility(false)
                    }
                }
            })

            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Re-measures after each layout, which also restores items hidden by the
                    // adapter callbacks.
                    updateVisibility(true)
                }
            })
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only vertical movement triggers a new measurement.
                    if (dy != 0) {
                        updateVisibility(true)
                    }
                }
            })
            addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewAttachedToWindow(view: View) {
                    val viewHolder = this@ActivePageRecyclerViewWrapper.recyclerView.getChildViewHolder(view)
                    // Newly attached items start hidden at 0 percent until the next layout or
                    // scroll pass measures them.
                    notifyViewInvisible(viewHolder)
                    updateVisiblePercent(viewHolder, 0)
                }

                override fun onChildViewDetachedFromWindow(view: View) {
                }
            })
        }
    }

}
