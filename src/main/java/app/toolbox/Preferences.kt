/*
 * Property delegates and nullable reads over SharedPreferences; every access goes to the store, so
 * nothing is cached.
 */
package app.toolbox

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A Boolean property stored in these preferences, under [key] or else the property's name.
 */
fun SharedPreferences.booleanPreference(key: String? = null, defaultValue: Boolean = false): ReadWriteProperty<Any?, Boolean> {
    val preferences = this
    return object : ReadWriteProperty<Any?, Boolean> {
        /**
         * With no key, the property's name is the key, so renaming the property reads a different
         * stored entry.
         */
        override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean =
                preferences.getBoolean(key ?: property.name, defaultValue)

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
            preferences.edit().putBoolean(key ?: property.name, value).apply()
        }
    }
}

/**
 * An absent key gives null instead of a default set.
 */
fun SharedPreferences.getStringSetOrNull(key: String): Set<String>? = getStringSet(key, null)
