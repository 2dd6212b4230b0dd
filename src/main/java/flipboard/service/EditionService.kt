/*
 * The chosen edition is stored as JSON in the settings store and posted on an EventBus;
 * getContentGuideUpdates puts the stored edition in front of the bus, since the bus gives late
 * subscribers nothing.
 */
package flipboard.service

import android.content.Context
import androidx.appcompat.app.AlertDialog
import core.json.JsonSerializationWrapper
import flipboard.io.FeedSync
import io.reactivex.rxjava3.core.Observable

/** The content guide (edition) the user reads: the server lists the editions, the choice is kept in settings. */
object EditionService {
    private const val PREF_KEY = "content_guide_edition"
    private val updates = EventBus<Edition>()

    class Edition {
        @JvmField var id: String? = null
        @JvmField var displayName: String = ""
    }

    /**
     * Parsed from the store on each call; null when no edition was ever chosen.
     */
    @JvmStatic
    fun getCurrentEdition(): Edition? = AppPreferences.preferences.getString(PREF_KEY, null)
        ?.let { JsonSerializationWrapper.fromJson(it, Edition::class.java) }

    /** Emits the current edition (a blank one when none is chosen), then each newly chosen one. */
    @JvmStatic
    fun getContentGuideUpdates(): Observable<Edition> = updates.events().startWithItem(getCurrentEdition() ?: Edition())

    /** Lets the user pick an edition from the server's list; the feeds then reload. */
    fun selectEdition(context: Context, onSelected: () -> Unit) {
        FlipboardManager.instance.repository.editions().subscribe({ editions ->
            val current = getCurrentEdition()?.id
            // The checked row is the current edition's index, or -1, with no row checked, when
            // none is stored or the list lacks it.
            AlertDialog.Builder(context)
                .setSingleChoiceItems(editions.map { it.displayName }.toTypedArray(), editions.indexOfFirst { it.id == current }) { dialog, which ->
                    val edition = editions[which]
                    // Stored before posting, so a subscriber that reads getCurrentEdition already
                    // sees the new choice; the feeds refresh and the dialog closes before
                    // onSelected runs.
                    AppPreferences.preferences.edit().putString(PREF_KEY, JsonSerializationWrapper.toJson(edition)).apply()
                    updates.post(edition)
                    FeedSync.refresh()
                    dialog.dismiss()
                    onSelected()
                }
                .show()
        }, { ServiceLogger.log.printf("editions failed: %s", it) })
    }
}
