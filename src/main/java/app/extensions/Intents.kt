/*
 * Each wrapper returns exactly what the platform getter returns, and on a RuntimeException the
 * caller gets null or its own default, so a failed read looks like an absent key.
 */
package app.extensions

import android.content.Intent
import android.os.Bundle

/*
 * Intent extras read safely: an extra that cannot be unparcelled, or is of another type, reads as
 * missing.
 */

fun Intent.stringExtra(key: String): String? = try {
    getStringExtra(key)
} catch (e: RuntimeException) {
    null
}

fun Intent.intExtra(key: String, default: Int): Int = try {
    getIntExtra(key, default)
} catch (e: RuntimeException) {
    default
}

fun Intent.bundleExtra(key: String): Bundle? = try {
    getBundleExtra(key)
} catch (e: RuntimeException) {
    null
}
