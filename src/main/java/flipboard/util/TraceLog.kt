/*
 * Provides a global on-off verbose log and a helper that turns a Uri into a path; the two share
 * nothing but this object.
 */
package flipboard.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

/**
 * Verbose tracing, off unless [enabled] is set, and resolving a shared Uri to a path.
 */
object TraceLog {
    @JvmStatic
    var enabled = false

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun log(message: String) {
        if (enabled) {
            Log.v("TraceLog", message)
        }
    }

    /**
     * Returns the file path behind [uri], or the address itself for a web Uri. Null when a
     * content Uri has no readable path, so the caller copies its content instead.
     */
    @JvmStatic
    fun resolvePath(uri: Uri, context: Context): String? {
        // A file Uri gives its path and a web Uri its full text. A content Uri gives the first
        // row's DATA column, or null when the query returns no row or no cursor. Any other scheme,
        // or a null one, gives null.
        return when (uri.scheme) {
            "file" -> uri.path
            "http", "https" -> uri.toString()
            "content" -> try {
                // The query can throw, for example when the provider has no such column or denies
                // access, so any exception gives null, just as an empty result does. The cursor is
                // closed by use.
                context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
            } catch (e: Exception) {
                null
            }
            else -> null
        }
    }
}
