/*
 * Resolves a color resource to its color int through ContextCompat.
 */
package app.ext

import android.content.Context
import androidx.core.content.ContextCompat

fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
