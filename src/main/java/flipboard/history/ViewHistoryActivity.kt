/*
 * Hosts the view history page. launch starts the activity with the caller's origin as an extra.
 * onCreate builds a ViewHistoryPage from the history section and a ViewModel, and the lifecycle
 * callbacks are forwarded to that page. Scrolling is turned on in onCreate and onResume and off in
 * onPause.
 */
package flipboard.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import flipboard.activities.FlipboardActivity

/**
 * Actual Activity that wraps the view history page.
 */
class ViewHistoryActivity : FlipboardActivity() {
    companion object {
        /**
         * The extra key must match the one onCreate reads; when the extra is absent, onCreate
         * falls back to "unknown".
         */
        fun launch(context: Context, navFrom: String) {
            val deeplink = Intent(context, ViewHistoryActivity::class.java)
            deeplink.putExtra("flipboard_nav_from", navFrom)
            context.startActivity(deeplink)
        }
    }

    private lateinit var presenter: ViewHistoryPage
    /**
     * ViewModelProvider returns the same ViewHistoryModel for this activity across configuration
     * changes; lazy defers the lookup until onCreate or getActivityViewModel first needs it.
     */
    private val modelLazy by lazy {
        ViewModelProvider(this).get(ViewHistoryModel::class.java)
    }

    override fun getActivityViewModel(): ViewHistoryModel = getModel()

    /**
     * Reports this page as the origin, unlike the navFrom extra, which records where the user came
     * from.
     */
    override fun getNavFrom(): String = "view_history"

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val navFrom = intent.getStringExtra("flipboard_nav_from") ?: "unknown"
        // The page must exist before setContentView because its root view becomes the content.
        presenter = ViewHistoryPage(this, ViewHistoryHelper.getViewHistorySection(this), getModel(), navFrom)
        enableCustomActionBar(true)
        setContentView(presenter.getRootView())
        presenter.onCreate(bundle)
        presenter.setScrolling(true, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // presenter is lateinit, so this relies on onCreate having set it.
        presenter.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        presenter.setScrolling(false, true)
    }

    override fun onResume() {
        super.onResume()
        presenter.setScrolling(true, true)
    }

    private fun getModel(): ViewHistoryModel {
        return modelLazy
    }
}
