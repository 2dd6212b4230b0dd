/*
 * The public calls name a path and either query parameters (get) or a body (post), and all of them
 * go through call. call serializes any body with the shared Gson, runs http on the io scheduler,
 * parses the answer into the given type and delivers it on the main thread. url builds the query
 * string, adding the trace flag when tracing is on. http performs the blocking exchange and
 * records each request in requestLog.
 */
package flipboard.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import com.google.gson.reflect.TypeToken
import core.json.JsonSerializationWrapper
import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import flipboard.model.Magazine
import flipboard.model.SidebarGroup
import flipboard.preference.DeveloperSettingsFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The client of the content server at [ServerConfig.getFlapBaseUrl]: each call runs over HTTP on
 * the io scheduler, turns the JSON answer into the model classes and is observed on the main
 * thread.
 */
class Repository {

    /** One page of a section's feed. */
    class SectionPage {
        /**
         * Gson fills these from the answer's section, items and pageKey fields. A null pageKey
         * reaches the section as its next page key, and SectionFetcher then refuses a load-more.
         */
        var section: Section.Meta? = null
        var items: List<FeedItem>? = null
        var pageKey: String? = null
    }

    fun config(): Observable<ConfigSetting> = get("v1/config", emptyMap(), ConfigSetting::class.java)

    /**
     * The TypeToken keeps the list's element type at run time, so Gson builds Edition objects
     * rather than plain maps.
     */
    fun editions(): Observable<List<EditionService.Edition>> =
        get("v1/editions", emptyMap(), object : TypeToken<List<EditionService.Edition>>() {}.type)

    /**
     * uid() may be null, and url then leaves it out of the query.
     */
    fun userState(): Observable<User> = get("v1/user", mapOf("uid" to uid()), User::class.java)

    fun login(username: String): Observable<User> = post("v1/login", mapOf("username" to username), User::class.java)

    /** Mutes or unmutes an author; the answer is the user with their mutes. */
    fun setMuted(author: String, muted: Boolean): Observable<User> =
        post("v1/mute", mapOf("uid" to uid(), "author" to author, "muted" to muted), User::class.java)

    fun updateAccount(username: String): Observable<User> =
        post("v1/account", mapOf("uid" to uid(), "username" to username), User::class.java)

    /** Signs another device in as this user with the token of its QR code. */
    fun authorize(token: String): Observable<Any> = post("v1/authorize", mapOf("uid" to uid(), "token" to token), Any::class.java)

    /** Adds a section to the user's home sections, or takes it out. */
    fun setInHome(remoteId: String, inHome: Boolean): Observable<User> =
        post("v1/home", mapOf("uid" to uid(), "remoteid" to remoteId, "inHome" to inHome), User::class.java)

    /** Deletes one of the user's magazines; the answer is the user without it. */
    fun deleteMagazine(remoteId: String): Observable<User> =
        post("v1/magazine/delete", mapOf("uid" to uid(), "remoteid" to remoteId), User::class.java)

    /**
     * A null pageKey, which is what a load from the start passes, is dropped from the query, so
     * the server receives no pageKey at all.
     */
    fun section(remoteId: String, pageKey: String?): Observable<SectionPage> =
        get("v1/section", mapOf("id" to remoteId, "pageKey" to pageKey, "uid" to uid()), SectionPage::class.java)

    fun sidebarGroups(remoteId: String): Observable<List<SidebarGroup>> =
        get("v1/sidebar", mapOf("id" to remoteId), object : TypeToken<List<SidebarGroup>>() {}.type)

    fun loadMagazines(): Observable<List<Magazine>> =
        get("v1/magazines", mapOf("uid" to uid()), object : TypeToken<List<Magazine>>() {}.type)

    /**
     * The ids are joined with commas into one parameter, which URLEncoder sends as %2C. An answer
     * with no items list becomes an empty list.
     */
    fun commentary(ids: List<String>): Observable<List<CommentaryResult.Item>> =
        get<CommentaryResult>("v1/commentary", mapOf("ids" to ids.joinToString(",")), CommentaryResult::class.java)
            .map { result: CommentaryResult -> result.items ?: emptyList() }

    /**
     * Flips an item into a magazine, or posts a composed text (with an optional picture from the
     * device) when no item is given. The answer is the new item of the magazine.
     */
    fun flip(magazineId: String, text: String?, item: FeedItem?, imagePath: String?): Observable<FeedItem> {
        // The picture file is read in full and Base64-encoded without line breaks into the JSON
        // body. This happens when flip is called, on the caller's thread, so a missing file throws
        // from flip itself rather than through the Observable.
        val body = mapOf(
            "uid" to uid(), "magazineId" to magazineId, "text" to text, "item" to item,
            "image" to imagePath?.let { Base64.encodeToString(File(it).readBytes(), Base64.NO_WRAP) })
        return post("v1/flip", body, FeedItem::class.java)
    }

    /** Likes or unlikes an item (by its social id); the item's state follows the server's answer. */
    fun like(item: FeedItem, liked: Boolean): Observable<FeedItem> =
        post<FeedItem>("v1/like", mapOf("uid" to uid(), "socialId" to item.socialId, "liked" to liked), FeedItem::class.java)
            .doOnNext { item.setLiked(it.isLiked()) }

    /** Reads a picture the user picked, scaled down to [maxSize], and keeps a copy to upload. */
    fun loadScaledImage(context: Context, uri: Uri, maxSize: Int): Observable<Pair<String, Bitmap>> =
        Observable.fromCallable {
            // This first pass decodes only outWidth and outHeight and builds no pixels. For a
            // stream that isn't an image, both stay at -1.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            // The sample doubles while halving once more would keep either side at or above
            // maxSize, so each side ends below twice maxSize. For example, 4000x3000 with maxSize
            // 1000 stops at 4 and decodes to about 1000x750. With bounds of -1 the loop doesn't
            // run.
            while (bounds.outWidth / (sample * 2) >= maxSize || bounds.outHeight / (sample * 2) >= maxSize) sample *= 2
            // The stream is opened a second time because the first pass consumed it.
            val bitmap = context.contentResolver.openInputStream(uri).use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
            } ?: throw IOException("Not an image: $uri")
            // The millisecond timestamp keeps the name of each copy distinct, and the file stays
            // in the cache directory for the upload.
            val file = File(context.cacheDir, "compose_${System.currentTimeMillis()}.jpg")
            // The picture is re-encoded as JPEG at quality 90, so the kept copy is the scaled
            // picture and not the original file.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            Pair(file.path, bitmap)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * uid is read on every call, so each request carries the current user's uid.
     */
    private fun uid(): String? = FlipboardManager.instance.user.uid

    private fun <T : Any> get(path: String, params: Map<String, Any?>, type: Type): Observable<T> =
        call("GET", path, params, null, type)

    private fun <T : Any> post(path: String, body: Any, type: Type): Observable<T> =
        call("POST", path, emptyMap(), body, type)

    private fun <T : Any> call(method: String, path: String, params: Map<String, Any?>, body: Any?, type: Type): Observable<T> =
        Observable.fromCallable<T> {
            // A null body means no request body is sent. Gson gives null for an empty answer,
            // which becomes an IOException so subscribers get onError instead of a null item.
            val text = http(method, url(path, params), body?.let { JsonSerializationWrapper.gson.toJson(it) })
            JsonSerializationWrapper.gson.fromJson<T>(text, type) ?: throw IOException("Empty answer from $path")
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    companion object {
        /** While the developer screen's tracing switch is on, the server is asked to trace the request. */
        fun url(path: String, params: Map<String, Any?>): String {
            // When tracing is on, trace=true is added to the parameters. Null values are dropped,
            // and values are URL-encoded through toString while keys are used as written. For
            // example, section("abc", null) with no uid gives the base URL followed by
            // v1/section?id=abc.
            val query = (if (DeveloperSettingsFragment.isServerTracingEnabled()) params + ("trace" to true) else params)
                .filterValues { it != null }
                .map { (k, v) -> k + "=" + URLEncoder.encode(v.toString(), "UTF-8") }
                .joinToString("&")
            return ServerConfig.getFlapBaseUrl() + path + if (query.isEmpty()) "" else "?$query"
        }

        /** A URL the server gave relative to itself, made absolute. */
        fun resolve(url: String): String =
            if (url.contains("://")) url else ServerConfig.getFlapBaseUrl() + url.removePrefix("/")

        /** The latest requests, "METHOD status" and the URL, oldest first (the developer screen's request log). */
        val requestLog: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

        /** One blocking HTTP exchange; a status other than 2xx is an IOException. */
        fun http(method: String, url: String, body: String?): String {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                // Both timeouts are in milliseconds: 10 seconds to connect and 20 seconds between
                // reads.
                connection.connectTimeout = 10000
                connection.readTimeout = 20000
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    // Kotlin's toByteArray encodes as UTF-8, which matches the charset declared in
                    // the header.
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                // Reading responseCode sends the request and waits for the status line.
                val code = connection.responseCode
                // The also block runs before the add and removes the oldest entry once 100 are
                // held, which caps the log at 100 entries.
                requestLog += "$method $code\n$url".also { if (requestLog.size >= 100) requestLog.removeAt(0) }
                // errorStream carries the body of a failed answer. It may be null, and the text is
                // then empty.
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
                // The server's error text goes into the exception message, so the subscriber's
                // onError can show it.
                if (code !in 200..299) throw IOException("HTTP $code from $url: $text")
                return text
            } finally {
                // disconnect runs both on success and on every exception thrown above.
                connection.disconnect()
            }
        }
    }
}
