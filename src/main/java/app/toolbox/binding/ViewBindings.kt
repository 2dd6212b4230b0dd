/*
 * Builds transformers that end a stream with takeUntil when a trigger emits. Each trigger
 * registers its listener or lifecycle observer on subscription and removes it through
 * setCancellable when the stream ends. Both triggers subscribe and unsubscribe on the main thread,
 * where the view and the lifecycle are touched.
 */
package app.toolbox.binding

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer

/**
 * Ties a stream's lifetime to a view or an activity: the stream completes, and its upstream is
 * disposed, when the view is detached from its window or the activity is destroyed.
 */
object ViewBindings {
    @JvmStatic
    fun <T : Any> forView(view: View): ObservableTransformer<T, T> = ObservableTransformer { it.takeUntil(detaches(view)) }

    @JvmStatic
    fun <T : Any> forActivity(activity: LifecycleOwner): ObservableTransformer<T, T> = ObservableTransformer { it.takeUntil(destroys(activity)) }

    private fun detaches(view: View): Observable<Unit> = Observable.create<Unit> { emitter ->
        val listener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                emitter.onNext(Unit)
            }
        }
        // Only a detach after subscription counts: a view that is not yet attached ends the stream
        // only once it is attached and then detached.
        view.addOnAttachStateChangeListener(listener)
        emitter.setCancellable { view.removeOnAttachStateChangeListener(listener) }
    }.subscribeOn(AndroidSchedulers.mainThread()).unsubscribeOn(AndroidSchedulers.mainThread())

    private fun destroys(owner: LifecycleOwner): Observable<Unit> = Observable.create<Unit> { emitter ->
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            emitter.onNext(Unit)
            return@create
        }
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                emitter.onNext(Unit)
            }
        }
        owner.lifecycle.addObserver(observer)
        emitter.setCancellable { owner.lifecycle.removeObserver(observer) }
    }.subscribeOn(AndroidSchedulers.mainThread()).unsubscribeOn(AndroidSchedulers.mainThread())
}
