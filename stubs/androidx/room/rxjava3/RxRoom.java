// Stand-in for room-rxjava3 2.3.0's RxRoom (not served here): only the member that
// flipboard/history/ViewHistoryDaoImpl.java calls.
package androidx.room.rxjava3;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Single;

public final class RxRoom {
    private RxRoom() {
    }

    /** A Single that runs the query each time it is subscribed to; a failed query is its error. */
    public static <T> Single<T> createSingle(Callable<? extends T> callable) {
        return Single.fromCallable(callable);
    }
}
