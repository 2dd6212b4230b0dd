/*
 * Stores a property's value and reports real changes; initialValue runs once, when the delegate is
 * built.
 */
package common.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property whose starting value comes from [callback], which is told of every change.
 */
class PropertyDelegate<T>(private val callback: Callback<T>) : ReadWriteProperty<Any?, T> {
    interface Callback<T> {
        fun initialValue(): T
        fun onValueChanged(value: T)
    }

    private var value: T = callback.initialValue()

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // An equal value (by equals) changes nothing and skips onValueChanged. The callback runs
        // after the field is updated, so reading the property inside it gives the new value.
        if (this.value != value) {
            this.value = value
            callback.onValueChanged(value)
        }
    }
}
