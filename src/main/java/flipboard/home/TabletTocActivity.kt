/*
 * Tablet table-of-contents screen whose content comes from a lazily created TocPresenter that
 * shares a TocFilterState view model. A launch intent may name a TocAction and carry extras.
 * onCreate runs that action at once, while onNewIntent only queues an explore request, which
 * onResumeFragments replays later. Presenter state is saved to and restored from the instance
 * bundle, and onCreate also clears the user's pending state once it has expired.
 */
package flipboard.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import flipboard.activities.ActivityViewModel
import flipboard.activities.FlipboardActivity
import flipboard.gui.toc.TileGrid
import flipboard.service.ActivityTracker
import flipboard.service.FlipboardManager
import flipboard.toolbox.getBundleExtraSafe
import flipboard.toolbox.getStringExtraSafe

class TabletTocActivity : FlipboardActivity() {
    companion object {
        fun createIntent(context: Context, action: TocAction? = null, actionExtras: Bundle? = null): Intent {
            return Intent(context, TabletTocActivity::class.java).apply {
                // With these flags, starting the activity clears any existing task so this
                // activity becomes its root.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // The action is stored by its enum name; parseAction turns the name back into the
                // enum.
                action?.let { putExtra(BUNDLE_KEY_ACTION_NAME, it.name) }
                actionExtras?.let { putExtra(BUNDLE_KEY_ACTION_EXTRAS, it) }
            }
        }

        private const val BUNDLE_KEY_ACTION_NAME = "extra_action_name"
        private const val BUNDLE_KEY_ACTION_EXTRAS = "extra_action_extras"
        private const val BUNDLE_KEY_PRESENTER_STATE = "presenter_state"
    }

    enum class TocAction {
        OPEN_PROFILE,
        OPEN_TILES_PAGE,
        OPEN_EXPLORE,
        OPEN_NOTIFICATIONS
    }

    /**
     * Obtained through ViewModelProvider, so the same filter state is returned across
     * configuration changes.
     */
    private val viewModel: TocFilterState by lazy { ViewModelProvider(this).get(TocFilterState::class.java) }
    /**
     * Built on first access, which is the setContentView call in onCreate; it shares the view
     * model above.
     */
    val presenter: TocPresenter by lazy { TocPresenter(this, viewModel) }
    private var hasPendingExplore = false
    private var pendingExploreExtras: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setWindowTranslucent(true)
        super.onCreate(savedInstanceState)
        requireDrawUnderStatusBar = true
        deferShowingStatusAndNavBars = false
        setContentView(presenter.contentView)

        setupContentView(presenter.contentView)

        (intent.getStringExtraSafe(BUNDLE_KEY_ACTION_NAME)?.let { parseAction(it) })?.let { action ->
            when (action) {
                TocAction.OPEN_PROFILE -> presenter.openProfile()
                TocAction.OPEN_TILES_PAGE -> presenter.openTilesPage()
                TocAction.OPEN_EXPLORE ->
                    presenter.openExplore(intent.getBundleExtraSafe(BUNDLE_KEY_ACTION_EXTRAS))
                TocAction.OPEN_NOTIFICATIONS -> presenter.openNotifications()
            }
        }

        // Clear the user's timed value once it has expired.
        FlipboardManager.instance.user.let {
            if (it.isPendingStateExpired(System.currentTimeMillis())) {
                it.setPendingState(null)
            }
        }
    }

    override fun getActivityViewModel(): TocFilterState {
        return viewModel
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only OPEN_EXPLORE is acted on for a new intent. Its extras are held until fragments
        // resume; any other action is ignored here.
        intent.getStringExtraSafe(BUNDLE_KEY_ACTION_NAME)?.let { parseAction(it) }?.let {
            if (it == TocAction.OPEN_EXPLORE) {
                hasPendingExplore = true
                pendingExploreExtras = intent.getBundleExtraSafe(BUNDLE_KEY_ACTION_EXTRAS)
            }
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // The flag and extras are cleared after use, so each new intent opens explore once.
        if (hasPendingExplore) {
            presenter.openExplore(pendingExploreExtras)
            hasPendingExplore = false
            pendingExploreExtras = null
        }
    }

    public override fun getScreenName(): String {
        return "tablet_toc"
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // When no presenter state was saved, nothing is restored.
        savedInstanceState.getParcelable<Parcelable>(BUNDLE_KEY_PRESENTER_STATE)?.let { state ->
            presenter.restoreState(state)
        }
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onActivityResumed(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The presenter's state is written before the base class saves its own state.
        outState.putParcelable(BUNDLE_KEY_PRESENTER_STATE, presenter.saveState())
        super.onSaveInstanceState(outState)
    }

    private fun parseAction(action: String): TocAction? {
        // valueOf throws IllegalArgumentException for names that are not enum constants. For
        // example, "OPEN_FOO" is turned into null instead of crashing.
        return try {
            TocAction.valueOf(action)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * Filter and sort state for the tile grid, held in the view model so it outlives activity
     * recreation. The defaults are: filter off, all types, empty filter text and the user-defined
     * order.
     */
    class TocFilterState : ActivityViewModel(), TileGrid.State {
        override var filterActive: Boolean = false
        override var filterType: TileGrid.Filter = TileGrid.Filter.ALL
        override var filterText: CharSequence = ""
        override var sortOrder: TileGrid.SortOrder = TileGrid.SortOrder.USER_DEFINED
    }
}
