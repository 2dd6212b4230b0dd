/*
 * Maps a file to a MIME type from its name alone, never its contents: MimeTypeMap for the
 * lower-cased extension, then URLConnection's name table as a fallback.
 */
package app.util

import android.webkit.MimeTypeMap
import java.io.File
import java.net.URLConnection

object FileUtil {
    /** The MIME type that the file's extension, or else its name, tells; null when unknown. */
    @JvmStatic
    fun getMimeType(file: File): String? {
        val extension = file.extension.lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                ?: URLConnection.guessContentTypeFromName(file.name)
    }
}
