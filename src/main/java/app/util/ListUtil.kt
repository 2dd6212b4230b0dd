/*
 * Copies an array into a new List, so later writes to the array do not show through.
 */
package app.util

object ListUtil {
    @JvmStatic
    fun <T> asList(items: Array<T>): List<T> = items.toList()
}
