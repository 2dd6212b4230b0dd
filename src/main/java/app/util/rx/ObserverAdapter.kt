/*
 * Lets a subscriber override only onNext while errors still reach a warning log rather than
 * RxJava's global error handler.
 */
package app.util.rx

import android.util.Log
import io.reactivex.rxjava3.observers.DisposableObserver

/**
 * An observer that ignores what it is given, logs errors instead of crashing, and can be disposed.
 * Subclasses override the callbacks they need.
 */
open class ObserverAdapter<T : Any> : DisposableObserver<T>() {
    override fun onNext(t: T) {}

    override fun onError(e: Throwable) {
        Log.w("ObserverAdapter", e)
    }

    override fun onComplete() {}
}
