/*
 * The as? casts treat a null map like a missing key. getMap checks only that the value is a Map;
 * its keys are not checked to be strings.
 */
package app.util

/**
 * Typed reads from JSON maps; a missing key or a value of another type gives the default.
 */
object MapUtils {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun getMap(map: Map<String, Any?>?, key: String): Map<String, Any?>? = map?.get(key) as? Map<String, Any?>

    @JvmStatic
    fun getBoolean(map: Map<String, Any?>?, key: String, default: Boolean): Boolean = map?.get(key) as? Boolean ?: default

    @JvmStatic
    fun getString(map: Map<String, Any?>?, key: String, default: String?): String? = map?.get(key) as? String ?: default
}
