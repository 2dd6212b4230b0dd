package app.toolbox.rx

import app.util.rx.ObserverAdapter

/** An observer that ignores what it is given: the same as [ObserverAdapter]. */
typealias SimpleObserver<T> = ObserverAdapter<T>
