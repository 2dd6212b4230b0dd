/*
 * Posts composed text and an optional picture into a magazine through the repository, and handles
 * the result on the main thread: the calling screen closes on success, and a toast shows on
 * failure.
 */
package flipboard.util

import android.app.Activity
import android.widget.Toast
import app.util.rx.ObserverAdapter
import flipboard.model.FeedItem
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

object FlipHelper {
    /**
     * Posts a composed text, with the picture at [imagePath] unless it is empty, into the magazine.
     * The compose screen then closes with RESULT_OK; on failure it stays open with the error shown.
     */
    @JvmStatic
    fun flipToMagazine(activity: Activity, magazine: Magazine, imagePath: String, body: String) {
        // An empty path becomes null, so no picture is sent. The item argument is null, so this
        // posts new text and not an existing item.
        FlipboardManager.instance.repository.flip(magazine.remoteid, body, null, imagePath.ifEmpty { null })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverAdapter<FeedItem>() {
                    override fun onNext(t: FeedItem) {
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    }

                    override fun onError(e: Throwable) {
                        // The screen stays open; an error without a message shows its toString.
                        Toast.makeText(activity, e.message ?: e.toString(), Toast.LENGTH_SHORT).show()
                    }
                })
    }
}
