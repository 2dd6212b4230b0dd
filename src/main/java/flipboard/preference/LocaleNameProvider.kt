/*
 * Returns the locale override, or else the system locale name with " (following system locale)"
 * appended.
 */
package flipboard.preference

import flipboard.app.LocaleManager

object LocaleNameProvider: () -> String {
    override fun invoke(): String {
        return LocaleManager.getLocaleOverride() ?: LocaleManager.getSystemLocaleName() + " (following system locale)"
    }
}
