package app.toolbox

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/** Delivers the items on the main thread. */
fun <T : Any> Observable<T>.observeOnMain(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

/** Does the work on the I/O scheduler and delivers the items on the main thread. */
fun <T : Any> Observable<T>.ioToMain(): Observable<T> = subscribeOn(Schedulers.io()).observeOnMain()
