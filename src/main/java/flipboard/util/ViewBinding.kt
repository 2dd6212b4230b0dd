/*
 * Extension helpers that tie an Observable's lifetime to a view or activity through ViewBindings.
 * They also get a view's hosting activity, which must be a FlipboardActivity or the cast throws.
 */
package flipboard.util

import android.view.View
import app.toolbox.binding.ViewBindings
import app.toolbox.unwrapContext
import flipboard.activities.FlipboardActivity
import io.reactivex.rxjava3.core.Observable

fun <T : Any> Observable<T>.bindTo(bindable: View): Observable<T> {
    return compose(ViewBindings.forView(bindable))
}

fun <T : Any> Observable<T>.bindTo(bindable: FlipboardActivity): Observable<T> {
    return compose(ViewBindings.forActivity(bindable))
}

val View.activity: FlipboardActivity get() = context.unwrapContext() as FlipboardActivity
