/*
 * Gives every screen shared plumbing: content is wrapped in a lazily made bottom sheet layout, a
 * companion list tracks live screens from onCreate to onDestroy, result callbacks are kept per
 * request code, and back presses go to registered listeners first. Fullscreen needs both the
 * screen's own flag and the "fullscreen" preference, and it is applied again on each resume.
 * Helpers for toasts, a spinner, the toolbar and opening the main screen are built on this.
 */
package flipboard.activities

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.res2.IdRes
import com.flipboard.bottomsheet.BottomSheetLayout
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.board.HomeCarouselActivity
import flipboard.home.TabletTocActivity
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.CenteredBusyView
import flipboard.util.DebugLog

/**
 * Base of every screen. The content set with setContentView sits inside [bottomSheetLayout], so
 * any screen can show a bottom sheet over it.
 */
open class FlipboardActivity : AppCompatActivity() {

    /**
     * Registered per request code with startActivityForResultWithListener and called at most once,
     * for the first result with that code.
     */
    fun interface ActivityResultListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    fun interface OnBackPressedListener {
        /** True when the back press was handled. */
        fun onBackPressed(): Boolean
    }

    /** Short messages; errors use the same toast. */
    inner class Toaster {
        fun show(message: String) = Toast.makeText(this@FlipboardActivity, message, Toast.LENGTH_SHORT).show()
        fun showError(message: String) = show(message)
    }

    /** A spinner centred over the content. */
    inner class LoadingIndicator {
        private var spinner: View? = null

        /**
         * A second show while the spinner is up does nothing; otherwise the spinner is added as
         * the last child of the android.R.id.content frame, after the content already there.
         */
        fun show() {
            if (spinner != null) return
            spinner = CenteredBusyView(this@FlipboardActivity).also {
                findViewById<ViewGroup>(android.R.id.content).addView(it)
            }
        }

        fun hide() {
            // Does nothing when no spinner is shown; otherwise detaches it from whatever parent
            // holds it.
            spinner?.let { (it.parent as? ViewGroup)?.removeView(it) }
            spinner = null
        }
    }

    /** True when another screen of the app was open when this one was created. */
    @JvmField var openedFromApp = false
    @JvmField val prefs: SharedPreferences = FlipboardManager.instance.getSharedPrefs()
    /** False makes finish() skip the exit animation. */
    @JvmField var useDefaultTransitions = true

    val toaster = Toaster()
    val loadingIndicator by lazy { LoadingIndicator() }
    val bottomSheetLayout: BottomSheetLayout by lazy { BottomSheetLayout(this) }

    var isHomeScreen = false
    var shouldHandleIntent = true
    var requireDrawUnderStatusBar = false
    /**
     * When true, leaving fullscreen is posted to the decor view's queue instead of being done at
     * once.
     */
    var deferShowingStatusAndNavBars = true
    private var fullScreen = false
    private var flToolbar: FLToolbar? = null
    /**
     * One listener per request code; registering the same code again replaces the earlier
     * listener.
     */
    private val resultListeners = mutableMapOf<Int, ActivityResultListener>()
    private val backListeners = mutableListOf<OnBackPressedListener>()

    open fun getNavFrom(): String = "unknown"

    protected open fun getScreenName(): String = getNavFrom()

    open fun getActivityViewModel(): ActivityViewModel? = null

    open fun getFeedItems(): List<FeedItem> = emptyList()

    open fun getCurrentSection(): Section? = null

    /** Called when the screen's presenters should reload what they show. */
    open fun refreshPresenter() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Checked before this screen is added, so only other live screens count: the first screen
        // gets false.
        openedFromApp = instances.isNotEmpty()
        instances.add(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Applied again on each resume, since the fullscreen preference may have changed while
        // this screen was away.
        updateFullscreenMode()
    }

    override fun onDestroy() {
        instances.remove(this)
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        if (!useDefaultTransitions) {
            // Called after finish so it replaces the exit animation; 0, 0 means no animation.
            overridePendingTransition(0, 0)
        }
    }

    override fun setContentView(layoutResID: Int) {
        // Inflated against the sheet layout for its layout params but not attached; the View
        // overload below does the wrapping.
        setContentView(layoutInflater.inflate(layoutResID, bottomSheetLayout, false))
    }

    override fun setContentView(view: View) {
        // Cleared first so a later call replaces the content instead of stacking it.
        bottomSheetLayout.removeAllViews()
        bottomSheetLayout.addView(view)
        super.setContentView(bottomSheetLayout)
    }

    fun getContentLayout(): View = bottomSheetLayout

    /** Lets the content draw under the status bar when [requireDrawUnderStatusBar] is set. */
    fun setupContentView(view: View) {
        if (requireDrawUnderStatusBar) {
            @Suppress("DEPRECATION")
            view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    fun getToolbar(): FLToolbar? {
        if (flToolbar == null) {
            // The result is cached once it is found; while no view has that id, the lookup runs
            // again on each call.
            flToolbar = findViewById(IdRes.toolbar)
        }
        return flToolbar
    }

    fun setToolbar(toolbar: FLToolbar) {
        flToolbar = toolbar
        enableCustomActionBar(true)
    }

    /** A screen with its own bar hides the window's action bar. */
    fun enableCustomActionBar(enabled: Boolean) {
        if (enabled) supportActionBar?.hide() else supportActionBar?.show()
    }

    fun getMessageBar(): Toaster = toaster

    fun hideLoadingIndicator() = loadingIndicator.hide()

    fun setWindowTranslucent(translucent: Boolean) {
        if (translucent) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // The transparent background is set on every version, but the translucency switch is used
        // only from API 30.
        if (Build.VERSION.SDK_INT >= 30) {
            setTranslucent(translucent)
        }
    }

    /** Marks this screen as one that hides the status bar when the "fullscreen" setting is on. */
    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
        updateFullscreenMode()
    }

    fun updateFullscreenMode() {
        // Both are needed: a screen that opted in still keeps the status bar while the preference
        // is off or missing.
        if (fullScreen && prefs.getBoolean("fullscreen", false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else if (deferShowingStatusAndNavBars) {
            window.decorView.post { window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    fun getMainIntent(navFrom: String): Intent {
        return if (FlipboardManager.instance.isLargeScreen()) {
            TabletTocActivity.createIntent(this)
        } else {
            HomeCarouselActivity.createIntent(this, navFrom)
        }
    }

    fun launchMain(intent: Intent) {
        startActivity(intent)
        finish()
    }

    @Suppress("DEPRECATION")
    fun startActivityForResultWithListener(intent: Intent, requestCode: Int, listener: ActivityResultListener) {
        resultListeners[requestCode] = listener
        startActivityForResult(intent, requestCode)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The listener is removed before it is called, so each one fires once; results with no
        // listener go only to the superclass.
        resultListeners.remove(requestCode)?.onActivityResult(requestCode, resultCode, data)
    }

    fun addOnBackPressedListener(listener: OnBackPressedListener) {
        backListeners.add(listener)
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Listeners are asked in the order they were added, and the first that returns true stops
        // the rest; the default back runs only when none of them handles it.
        if (backListeners.none { it.onBackPressed() }) {
            super.onBackPressed()
        }
    }

    companion object {
        @JvmField val debugLog: DebugLog = DebugLog.main
        @JvmField val log: DebugLog = debugLog
        /**
         * Holds live screens from onCreate to onDestroy; it backs openedFromApp and
         * forEachInstance.
         */
        private val instances = mutableListOf<FlipboardActivity>()

        /** Runs the action on every live screen of the given class, e.g. to close them all. */
        @JvmStatic
        fun <T : FlipboardActivity> forEachInstance(type: Class<T>, action: (T) -> Unit) {
            // Runs over a filtered copy, so screens added or removed while the action runs don't
            // affect the loop; the cast can't fail after isInstance.
            instances.filter { type.isInstance(it) }.forEach { action(type.cast(it)!!) }
        }
    }
}
