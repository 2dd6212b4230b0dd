/*
 * Java entry point to formatString, which formats with the default locale.
 */
package app.util

object StringUtils {
    @JvmStatic
    fun format(format: String, vararg args: Any?): String = formatString(format, *args)
}
