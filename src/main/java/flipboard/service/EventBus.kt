/*
 * A serialized PublishSubject: posts from several threads are delivered one at a time, and late
 * subscribers miss earlier events.
 */
package flipboard.service

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/** Posts events to whoever subscribes to [events] at the time. */
class EventBus<T : Any> {
    private val subject = PublishSubject.create<T>().toSerialized()

    fun post(event: T) = subject.onNext(event)

    fun events(): Observable<T> = subject
}
