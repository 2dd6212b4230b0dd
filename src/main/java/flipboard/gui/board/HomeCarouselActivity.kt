/*
 * Hosts the home screen, which is a carousel of pages behind bottom navigation. onCreate reads the
 * launch extras, or hands off to a briefing launcher and finishes when briefing mode is on.
 * Otherwise it seeds a retained view model with the target page and builds a carousel presenter
 * and a bottom-navigation presenter; the latter supplies the content view and answers feed, screen
 * and section queries. createIntent turns a Target into the extras that onCreate and onNewIntent
 * read back. A static performance trace starts in onCreate and is ended by completeTrace.
 */
package flipboard.gui.board

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import experiments.NglExperiment
import app.extensions.bundleExtra
import app.extensions.intExtra
import app.extensions.stringExtra
import app.launch.LaunchHandler
import app.settings.UserSettings
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardViewModel
import flipboard.app.GdprConsentManager
import flipboard.gui.BottomNavUiPresenter
import flipboard.gui.HomeCarouselPresenter
import flipboard.gui.section.SectionStateStore
import flipboard.gui.sectionlist.SectionListPresenter
import flipboard.model.FeedItem
import flipboard.service.AppPreferences
import flipboard.service.AppStateTracker
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.BriefingIntents
import flipboard.util.BriefingPlusLauncher
import flipboard.util.LocalTopicsPrompt
import flipboard.util.Logger
import flipboard.util.SectionBoardModel

class HomeCarouselActivity : FlipboardActivity() {

    /**
     * Both presenters are lateinit and are assigned only when onCreate gets past the briefing
     * redirect, which is why onDestroy and onNewIntent check isInitialized first.
     */
    private lateinit var homeCarouselPresenter: HomeCarouselPresenter
    private lateinit var bottomNavUiPresenter: BottomNavUiPresenter
    /**
     * Derived from the nav-from extra in onCreate and cleared in onPause, so the prompts gated on
     * them are considered only on the first resume after launch.
     */
    private var isFirstLaunch = false
    private var isStartup = false

    // Destination the carousel should open on when started
    abstract class Target private constructor() {

        /**
         * The private Target constructor limits subclasses to these nested ones; createIntent maps
         * CreateBoardTarget to target name create_board and page index 0.
         */
        class CreateBoardTarget : Target()
        /**
         * createIntent puts the section id in its own extra and uses target name section.
         */
        open class SectionTarget(private val sectionId: String) : Target() {
            fun getSectionId(): String = sectionId
        }

        /**
         * As a SectionTarget it yields target name section with this fixed id and page index 0.
         */
        class CoverStoriesTarget : SectionTarget("auth/flipboard/coverstories")
        /**
         * createIntent maps both HomeTarget and DefaultTarget to page index 3.
         */
        class HomeTarget : Target()
        class DefaultTarget : Target()
        class FeedTarget : Target()
        class ExploreTarget : Target()
        /**
         * The group id, which may be null, is placed in the page extras bundle, and the page index
         * is 2.
         */
        class ContentGuideTarget(private val groupId: String? = null) : Target() {
            fun getGroupId(): String? = groupId
        }
    }

    override fun getActivityViewModel(): HomeCarouselViewModel {
        return viewModel
    }

    /**
     * Delegates to the bottom-nav presenter, so calling it before onCreate assigns that presenter
     * throws UninitializedPropertyAccessException.
     */
    override fun getFeedItems(): List<FeedItem> {
        return bottomNavUiPresenter.getFeedItems()
    }

    override fun getScreenName(): String {
        return bottomNavUiPresenter.getScreenName()
    }

    override fun getCurrentSection(): Section {
        return bottomNavUiPresenter.getCurrentSection()
    }

    override fun refreshPresenter() {
        super.refreshPresenter()
        // The parent refresh runs before the carousel presenter refreshes.
        homeCarouselPresenter.refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        homeCarouselPresenter.onActivityResult(requestCode, resultCode, data)
        // The local topics prompt receives the same result with app_launch as its source.
        LocalTopicsPrompt.onActivityResult(this, requestCode, resultCode, "app_launch")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Started before super.onCreate so the measured time covers the whole creation; it is held
        // in the companion until completeTrace stops it.
        feedLoadTrace = FirebasePerformance.startTrace("Time to home feed content")
        super.onCreate(savedInstanceState)

        isHomeScreen = true

        // A missing extra becomes unknown, which sets neither launch flag.
        val sourceNav = intent.getStringExtra("flipboard_nav_from") ?: "unknown"
        isFirstLaunch = sourceNav == "firstlaunch"
        isStartup = sourceNav == "startup"

        // In briefing mode the method finishes and returns before either presenter exists.
        if (FlipboardManager.instance.isBriefingMode()) {
            if (FlipboardManager.instance.isBriefingPlus()) {
                BriefingPlusLauncher.launch(this, sourceNav, "briefing_plus_unknown")
            } else {
                AppPreferences.getSharedPreferences().edit().putBoolean("show_firstlaunch_smartlink_message", true).apply()
                // putExtras copies this activity's launch extras onto the briefing intent.
                startActivity(BriefingIntents.createLaunchIntent(this).apply { putExtras(intent) })
            }
            finish()
            return
        }

        setFullScreen(true)

        // The block runs only on the first call for this view model instance, so a recreated
        // activity reusing the retained model does not overwrite targets already set.
        viewModel.initialize {
            it.targetPageIndex = intent.intExtra("extra_target_page_index", 0)
            it.targetPage = intent.stringExtra("extra_home_carousel_target")
            it.targetSectionId = intent.stringExtra("extra_home_carousel_target_section_id")
        }
        // The carousel presenter is built first because the bottom-nav presenter takes it as a
        // dependency.
        homeCarouselPresenter = HomeCarouselPresenter(this, viewModel, savedInstanceState)

        bottomNavUiPresenter = BottomNavUiPresenter(
            this,
            viewModel,
            homeCarouselPresenter,
            intent.bundleExtra("extra_target_page_extras")
        )
        setContentView(bottomNavUiPresenter.getContentView())

        shouldHandleIntent = false

        addOnBackPressedListener(
            object : FlipboardActivity.OnBackPressedListener {
                override fun onBackPressed(): Boolean {
                    // An open bottom sheet is dismissed and the back press consumed; otherwise the
                    // bottom-nav presenter decides whether it handled the press.
                    return if (bottomSheetLayout.isSheetShowing()) {
                        bottomSheetLayout.dismissSheet()
                        true
                    } else {
                        bottomNavUiPresenter.onBackPressed()
                    }
                }
            }
        )

        if (intent.stringExtra("launch_from") == "widget") {
            // Widget launches are passed to LaunchHandler with the cover stories section id.
            LaunchHandler.handleIntent(intent, "auth/flipboard/coverstories", null, null)
        }

        val user = FlipboardManager.instance.getUser()
        // An expired pending state is cleared, with expiry judged against the current time.
        if (user.isPendingStateExpired(System.currentTimeMillis())) {
            user.setPendingState(null)
        }

        UserSettings.onScreenShown(this, "home_carousel")
    }

    override fun onDestroy() {
        if (::bottomNavUiPresenter.isInitialized) {
            bottomNavUiPresenter.onDestroy()
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // A missing index becomes 0; the page is reselected in place instead of recreating the
        // activity.
        val targetIndex = intent.intExtra("extra_target_page_index", 0)
        val targetExtras = intent.bundleExtra("extra_target_page_extras")
        val targetSourceNav = intent.stringExtra("flipboard_nav_from")
        if (::bottomNavUiPresenter.isInitialized) {
            bottomNavUiPresenter.selectPage(targetIndex, targetExtras, targetSourceNav)
        }
    }

    override fun onPause() {
        // Resetting here means a later resume in the same activity skips the launch-only prompt
        // paths.
        isFirstLaunch = false
        isStartup = false

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AppStateTracker.onActivityResumed(this)
        // Posting defers the checks until the content layout processes its queued messages.
        getContentLayout().post {
            // Branches are tried in order and the first true one stops the rest; for nav-from
            // startup, isFirstLaunch is false, so the local topics check runs, and the NGL check
            // runs only if that returns false.
            when {
                GdprConsentManager.shouldCheck(this) -> {
                    val log = Logger.getDefault()
                    if (log.isEnabled()) {
                        // The main logger uses the bare tag, other loggers append their name.
                        Log.d(
                            if (log === Logger.MAIN) Logger.getTag() else Logger.getTag() + ": " + log.getName(),
                            "attempting to show GDPR consent prompt"
                        )
                    }
                }
                !isFirstLaunch && LocalTopicsPrompt.showPromptIfNeeded(this, "app_launch") -> {
                    val log = Logger.getDefault()
                    if (log.isEnabled()) {
                        Log.d(
                            if (log === Logger.MAIN) Logger.getTag() else Logger.getTag() + ": " + log.getName(),
                            "showing local topics prompt"
                        )
                    }
                }
                isStartup && NglExperiment.showOptInPromptIfNeeded(this) -> {
                    val log = Logger.getDefault()
                    if (log.isEnabled()) {
                        Log.d(
                            if (log === Logger.MAIN) Logger.getTag() else Logger.getTag() + ": " + log.getName(),
                            "showing NGL toggle edu"
                        )
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        homeCarouselPresenter.onSaveInstanceState(outState)
    }

    /**
     * Created lazily on first access in onCreate, through ViewModelProvider, so the same instance
     * is returned across configuration changes.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(HomeCarouselViewModel::class.java) }

    class HomeCarouselViewModel() : FlipboardViewModel(), SectionBoardModel, SectionListPresenter.State {

        var targetPage: String? = null

        var targetSectionId: String? = null
        var targetPageIndex: Int = 0
        override var isLoading = false
        override var isEditable = false
        /**
         * Guards initialize so its block runs once per view model instance.
         */
        private var initialized = false

        fun initialize(initialization: (HomeCarouselViewModel) -> Unit) {
            if (initialized) {
                return
            }
            initialized = true
            initialization(this)
        }

        /**
         * Per-section state lives here, keyed by Section, so it outlives activity recreation.
         */
        private val sectionStates: MutableMap<Section, SectionStateStore> = mutableMapOf()
        /**
         * Also returned by getCarouselId.
         */
        override var screenName = "home_carousel"

        private var sectionFlags: MutableMap<Section, Boolean> = mutableMapOf()
        override var sectionTitles: MutableMap<Section, String> = mutableMapOf()
        private val savedPositions = mutableMapOf<Section, String>()
        private var preselectedOpened = false
        private var loaded = false

        override fun getSectionStates() = sectionStates
        override fun getCarouselId() = screenName
        override fun getSectionFlags() = sectionFlags
        override fun getSectionNames() = sectionTitles
        override fun getSavedPositions() = savedPositions
        override fun getPreselectedOpened() = preselectedOpened
        override fun setPreselectedOpened(opened: Boolean) { preselectedOpened = opened }
        override fun isLoaded() = loaded
        override fun setLoaded(loaded: Boolean) { this.loaded = loaded }

        override var filter = SectionListPresenter.Filter.ALL

        override var searchQuery: CharSequence = ""

        override var topicSource = SectionListPresenter.TopicSource.USER_DEFINED
    }

    companion object {
        /**
         * Static, so it is shared by every instance of the activity.
         */
        private var feedLoadTrace: Trace? = null

        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, navFrom: String, action: Target? = null): Intent {
            val intent = Intent(context, HomeCarouselActivity::class.java).apply {
                putExtra("flipboard_nav_from", navFrom)
                // NEW_TASK with CLEAR_TASK clears any existing task so this activity starts as its
                // root.
                flags =
                    (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }

            // Any other or null action gives a null target name, which is still written as an
            // extra.
            val targetName = when (action) {
                is Target.CreateBoardTarget -> "create_board"
                is Target.SectionTarget -> {
                    intent.putExtra("extra_home_carousel_target_section_id", action.getSectionId())
                    "section"
                }
                else -> null
            }
            intent.putExtra("extra_home_carousel_target", targetName)

            val pageExtras = Bundle()
            // For example, ContentGuideTarget("g") gives index 2 with g under the group id key,
            // and a null action gives 0.
            val pageIndex = when (action) {
                is Target.ExploreTarget -> 1
                is Target.HomeTarget, is Target.DefaultTarget -> 3
                is Target.FeedTarget -> 4
                is Target.ContentGuideTarget -> {
                    pageExtras.putString(
                        "extra_content_guide_target_group_id",
                        action.getGroupId()
                    )
                    2
                }
                else -> 0
            }
            intent.putExtra("extra_target_page_index", pageIndex)
            intent.putExtra("extra_target_page_extras", pageExtras)

            return intent
        }

        /**
         * Synchronized on the companion, and because the field is nulled after stopping, the trace
         * is stopped at most once and later calls do nothing.
         */
        @Synchronized
        fun completeTrace(addAttributes: (Trace) -> Unit) {
            feedLoadTrace?.apply {
                addAttributes(this)
                stop()
            }
            feedLoadTrace = null
        }
    }
}
