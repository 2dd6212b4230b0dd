/*
 * Intent extensions that read a string or bundle extra through the app's stringExtra and
 * bundleExtra helpers.
 */
package flipboard.toolbox

import android.content.Intent
import android.os.Bundle
import app.extensions.bundleExtra
import app.extensions.stringExtra

fun Intent.getStringExtraSafe(name: String): String? = stringExtra(name)

fun Intent.getBundleExtraSafe(name: String): Bundle? = bundleExtra(name)
