/*
 * Turns an incoming share intent into a share sheet shown in a transparent bottom sheet. onCreate
 * reads the intent extras and reduces the shared text, URL, text file or image stream to either a
 * link or a local image path. It refuses content inside the app's private data directory and any
 * image path that carries a URI scheme. It then calls createShareItem, after a login step when
 * FeatureFlags requires one. createShareItem builds a FeedItem for showShareSheet, and the
 * activity finishes once the sheet is dismissed.
 */
package flipboard.activities

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.View
import app.res2.StringRes
import app.usage.UsageEvents
import app.util.AndroidUtil
import app.util.FileUtil
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.OnSheetDismissedListener
import flipboard.gui.ShareSheet
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.DebugLog
import flipboard.util.FeatureFlags
import flipboard.util.TraceLog
import okio.buffer
import okio.sink
import okio.source
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException

class ShareActivity : FlipboardActivity() {
    override fun getNavFrom(): String = "share"

    /**
     * Compares canonical paths, so symlinks and ".." segments cannot hide a private file. The
     * separator check stops "/data/data/app2/x" from matching a data dir of "/data/data/app". If a
     * path cannot be resolved, the file is treated as private, and onCreate refuses the share.
     */
    private fun isInPrivateDataDir(file: File): Boolean {
        return try {
            val dataDir = File(applicationInfo.dataDir).canonicalPath
            val path = file.canonicalPath
            path == dataDir || path.startsWith(dataDir + File.separator)
        } catch (e: IOException) {
            true
        }
    }

    /**
     * Show share sheet.
     *
     * @param section       section of the shared item, may be null
     * @param shareItem     item to share
     * @param openedFrom    where the share was started from
     */
    private fun showShareSheet(section: Section?, shareItem: FeedItem, openedFrom: String) {
        // A missing source URL shows an error toast, and no sheet is created.
        if (shareItem.sourceURL == null) {
            toaster.show(getString(StringRes.shareError))
        } else {
            val shareSheet = ShareSheet(this, section, shareItem, null, openedFrom, object : ShareSheet.CancelListener {
                override fun onCancel() {
                    bottomSheetLayout.dismissSheet()
                }
            }, false)
            shareSheet.setOnDismissListener(object : ShareSheet.DismissListener {
                override fun onDismiss() {
                    bottomSheetLayout.dismissSheet()
                }
            })
            // Hides the soft keyboard whenever the sheet leaves EXPANDED. The listener removes
            // itself once the sheet is HIDDEN, so repeated shares do not stack listeners.
            bottomSheetLayout.addOnSheetStateChangeListener(object : BottomSheetLayout.OnSheetStateChangeListener {
                override fun onSheetStateChanged(newState: BottomSheetLayout.State) {
                    if (newState !== BottomSheetLayout.State.EXPANDED) {
                        AndroidUtil.hideSoftKeyboard(this@ShareActivity)
                    }
                    if (newState === BottomSheetLayout.State.HIDDEN) {
                        bottomSheetLayout.removeOnSheetStateChangeListener(this)
                    }
                }
            })
            // Posted to the layout's message queue, so the sheet is shown after onCreate has
            // finished setting up the content view.
            bottomSheetLayout.post {
                bottomSheetLayout.setPeekSheetTranslation(0F)
                bottomSheetLayout.addOnSheetDismissedListener(object : OnSheetDismissedListener {
                    override fun onDismissed(bottomSheetLayout: BottomSheetLayout) {
                        // Closing the sheet closes the whole activity, with no exit animation,
                        // since the sheet is its only visible content.
                        finish()
                        overridePendingTransition(0, 0)
                        bottomSheetLayout.removeOnSheetDismissedListener(this)
                    }
                })
                bottomSheetLayout.showWithSheetView(shareSheet.sheetView)
            }
        }
    }

    /**
     * Create and show share sheet from the provided link or image path.
     *
     * @param section       section of the shared item, may be null
     * @param imagePath     image path
     * @param referenceLink reference link
     * @param navFrom       where the share was started from
     */
    private fun createShareItem(section: Section?, imagePath: String?, referenceLink: String?, navFrom: String) {
        val shareItem: FeedItem
        // A link takes precedence over an image. Only the image case marks the item with type
        // "image".
        if (referenceLink != null) {
            // we got a link
            shareItem = FeedItem()
            shareItem.sourceURL = referenceLink
        } else {
            // we got an image
            shareItem = FeedItem()
            shareItem.sourceURL = imagePath
            shareItem.type = "image"
        }
        showShareSheet(section, shareItem, navFrom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The superclass may already have finished the activity, and then nothing else is set up.
        if (isFinishing) return
        val extras: Bundle = intent.extras ?: return
        // An empty View on a translucent window leaves only the bottom sheet visible over the
        // calling app.
        setWindowTranslucent(true)
        setContentView(View(this))
        bottomSheetLayout.setBackgroundColor(Color.TRANSPARENT)
        bottomSheetLayout.setDefaultViewTransformer(null)
        val section: Section? = if (extras.containsKey("extra_section_id")) {
            FlipboardManager.getInstance().getSection(extras.getString("extra_section_id"))
        } else {
            null
        }

        // get type from intent launching share
        val openedFrom: String = extras.getString("flipboard.extra.navigating.from", "other_app")
        val referedByOtherApp: Boolean = extras.getBoolean("flipboard.extra.from.custom.tab", false)
        var referenceLink: String? = extras.getString(Intent.EXTRA_TEXT)
        // A stream extra that is not a Uri is treated as absent.
        val uri = extras.get(Intent.EXTRA_STREAM) as? Uri
        var imagePath: String? = null
        val debugLog = FlipboardActivity.debugLog
        if (debugLog.isEnabled()) {
            Log.i(
                if (debugLog === DebugLog.main) DebugLog.tagLogger.getTag() else DebugLog.tagLogger.getTag() + ": " + debugLog.name,
                "User wants to share this text: " + referenceLink
            )
        }
        if (debugLog.isEnabled()) {
            Log.i(
                if (debugLog === DebugLog.main) DebugLog.tagLogger.getTag() else DebugLog.tagLogger.getTag() + ": " + debugLog.name,
                "and these are the extras: " + extras
            )
        }
        if (referedByOtherApp || openedFrom == "other_app") {
            UsageEvents.createShareEvent(if (section == null) null else section.id, openedFrom).submit()
        }
        if (uri != null) {
            if (debugLog.isEnabled()) {
                Log.i(
                    if (debugLog === DebugLog.main) DebugLog.tagLogger.getTag() else DebugLog.tagLogger.getTag() + ": " + debugLog.name,
                    "User wants to share this URI: " + uri
                )
            }
            // A resolved path is then handled as an http(s) URL, a text file or an image path. A
            // null result falls back to copying the content.
            val filePath: String? = TraceLog.resolvePath(uri, this)
            if (filePath == null) {
                // path could not be resolved, copy the content to a temporary file
                try {
                    // The copy always goes to the same "temp_file" in the cache dir, so each share
                    // overwrites the previous one. imagePath is set only after writeAll returns.
                    // If anything throws, it stays null and the later checks reject the share.
                    ParcelFileDescriptor.AutoCloseInputStream(contentResolver.openFileDescriptor(uri, "r")).source().buffer().use { source ->
                        val tempFile = File(cacheDir, "temp_file")
                        tempFile.sink().buffer().use { sink ->
                            sink.writeAll(source)
                            imagePath = tempFile.absolutePath
                        }
                    }
                } catch (e: Exception) {
                    DebugLog.tagLogger.getLogger().logException(e)
                }
            } else {
                // A resolved web URL replaces any text from EXTRA_TEXT.
                if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
                    // User wants to share an URL
                    referenceLink = filePath
                } else {
                    val imgFile = File(filePath)
                    if (isInPrivateDataDir(imgFile)) {
                        toaster.show(getString(StringRes.shareError))
                        finish()
                        return
                    }
                    // Only a MIME type containing "text/plain" is read as text. Any other or
                    // unknown type is shared as an image path.
                    val mimeType: String? = FileUtil.getMimeType(imgFile)
                    if (mimeType != null && mimeType.contains("text/plain", ignoreCase = true)) {
                        // if it's a text file, read and share the text
                        if (debugLog.isEnabled()) {
                            Log.i(
                                if (debugLog === DebugLog.main) DebugLog.tagLogger.getTag() else DebugLog.tagLogger.getTag() + ": " + debugLog.name,
                                "User wants to share a text file,"
                                        + " trying to read it: " + filePath
                            )
                        }
                        // At most 10000 chars are taken in a single read. An empty file makes read
                        // return -1, and maxOf turns that into an empty string. A 15000-char file
                        // gives 9999 chars plus the ellipsis.
                        val maxLength = 10000
                        val cbuf = CharArray(maxLength)
                        var bytesRead = 0
                        try {
                            val fileReader = BufferedReader(FileReader(imgFile))
                            fileReader.use { buf -> bytesRead = buf.read(cbuf, 0, maxLength) }
                        } catch (e: IOException) {
                            DebugLog.tagLogger.getLogger().logException(e)
                        }

                        // in case text file is too long, mark the cut with an ellipsis
                        if (bytesRead == maxLength) {
                            cbuf[maxLength - 1] = '\u2026' // maxLength position is 0 indexed
                        }
                        referenceLink = String(cbuf, 0, maxOf(bytesRead, 0))
                        // The text replaces the file, so the file path must not also be shared as
                        // an image.
                        imagePath = null
                    } else {
                        // this is a proper image
                        if (debugLog.isEnabled()) {
                            Log.i(
                                if (debugLog === DebugLog.main) DebugLog.tagLogger.getTag() else DebugLog.tagLogger.getTag() + ": " + debugLog.name,
                                "User wants to share this image: $filePath"
                            )
                        }
                        imagePath = filePath
                    }
                }
            }
        }
        var link: String? = null
        if (referenceLink != null) {
            // Only the first URL found in the text is shared. Text with no URL leaves link null,
            // and the share then falls back to the image path.
            val candidates: Set<String> = AndroidUtil.getUrlsFromText(referenceLink, 0)
            link = candidates.firstOrNull()
        }
        // without a link, only a local image path can be shared
        if (link == null) {
            if (imagePath == null) {
                toaster.show(getString(StringRes.shareError))
                finish()
                return
            }
            if (!Uri.parse(imagePath).isRelative()) {
                toaster.show(getString(StringRes.shareError))
                finish()
                return
            }
        }
        // imagePath and link are vars, so they are copied into vals for the login callback to
        // capture fixed values.
        val sharePath: String? = imagePath
        val shareLink = link
        // After a successful login the share continues as usual. A failed or cancelled login just
        // closes the activity.
        if (FeatureFlags.requiresLogin()) {
            AccountLoginActivity.startLogin(this, "flip_compose", LoginOptions(null)) { result ->
                if (result.isSuccessful()) {
                    createShareItem(section, sharePath, shareLink, openedFrom)
                } else {
                    finish()
                }
            }
        } else {
            createShareItem(section, imagePath, link, openedFrom)
        }
    }
}
