/*
 * Provides string helpers for item text, where formatWithTitle builds on formatTopicTitle and only
 * formatRelativeTime reads the clock.
 */
package flipboard.util

import android.content.Context
import android.net.Uri
import android.text.Html
import android.text.format.DateUtils
import flipboard.model.FeedSectionLink

/**
 * Text shown with items: topic titles, domains, relative times, contributor lines.
 */
object TextFormatter {
    /** A topic's title as a hashtag: "Technology" becomes "#Technology". */
    @JvmStatic
    fun formatTopicTitle(title: String?): String? {
        // Null, empty and already tagged titles come back unchanged, so "#Tech" never becomes
        // "##Tech".
        if (title.isNullOrEmpty() || title.startsWith("#")) {
            return title
        }
        return "#$title"
    }

    /** The host of a URL without "www.": "https://www.example.com/a" gives "example.com". */
    @JvmStatic
    fun getDomain(url: String): String? = Uri.parse(url).host?.removePrefix("www.")

    /** The text without HTML tags, with entities decoded. */
    @JvmStatic
    fun removeMarkup(text: CharSequence): CharSequence {
        // Html.fromHtml turns block tags into line breaks, and trim drops the ones left at the
        // ends, such as those after a closing paragraph.
        @Suppress("DEPRECATION")
        return Html.fromHtml(text.toString()).toString().trim()
    }

    /** Reason text that names a topic, with the topic's title in its hashtag form. */
    @JvmStatic
    fun formatWithTitle(text: String, title: String?): String? {
        if (title.isNullOrEmpty()) {
            return text
        }
        // Every occurrence is replaced: "Technology news on Technology" with the title
        // "Technology" becomes "#Technology news on #Technology". The title is not empty here, so
        // formatTopicTitle returns a non-null value.
        return text.replace(title, formatTopicTitle(title)!!)
    }

    /**
     * How long ago a time in seconds since the epoch was, e.g. "5 minutes ago"; "5 min. ago"
     * when [abbreviated].
     */
    @JvmStatic
    fun formatRelativeTime(timeSeconds: Long, context: Context, abbreviated: Boolean): CharSequence {
        // Seconds become milliseconds. With MINUTE_IN_MILLIS as the smallest unit, a time under a
        // minute ago reads as "0 minutes ago".
        val flags = if (abbreviated) DateUtils.FORMAT_ABBREV_RELATIVE else 0
        return DateUtils.getRelativeTimeSpanString(timeSeconds * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, flags)
    }

    /** The contributors' names, comma separated; null when there are none. */
    @JvmStatic
    fun contributorsText(contributors: List<*>?, context: Context): CharSequence? {
        // A section link gives its title, else its author name. Nulls and links with neither are
        // dropped, and any other object uses toString. A list holding only nulls gives null, the
        // same as a null or empty list.
        val names = contributors.orEmpty().mapNotNull {
            when (it) {
                is FeedSectionLink -> it.title ?: it.authorDisplayName
                null -> null
                else -> it.toString()
            }
        }
        return if (names.isEmpty()) null else names.joinToString(", ")
    }
}
