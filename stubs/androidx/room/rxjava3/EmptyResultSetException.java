// Stand-in for room-rxjava3 2.3.0's EmptyResultSetException (not served here): thrown by a query
// Single whose query returned no row.
package androidx.room.rxjava3;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
