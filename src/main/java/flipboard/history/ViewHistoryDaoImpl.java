/*
 * Stores and reads view-history rows in one SQLite table, converting each row's text column to and
 * from a ValidItem through one shared codec. The insert runs a prepared INSERT OR REPLACE
 * statement inside a transaction, so a row whose id already exists is overwritten rather than
 * duplicated. Reads come in two forms: a paged source ordered newest first, and an RxJava Single
 * that emits the row count.
 */
package flipboard.history;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import flipboard.model.FeedItem;
import flipboard.model.ValidItem;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ViewHistoryDaoImpl implements ViewHistoryDao {
  private final RoomDatabase database;

  // Wraps the compiled insert statement; bind fills its three placeholders in column order: id,
  // time_viewed, valid_item.
  private final EntityInsertionAdapter<ViewHistoryEntity> insertionAdapter;

  private final ViewHistoryItemCodec converter = new ViewHistoryItemCodec();

  public ViewHistoryDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ViewHistoryEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `view_history` (`id`,`time_viewed`,`valid_item`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ViewHistoryEntity value) {
        // A null id binds SQL NULL, which the schema's NOT NULL primary key does not accept, so
        // the insert then fails inside the transaction.
        if (value.getEntityId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getEntityId());
        }
        statement.bindLong(2, value.getTimeViewedSeconds());
        // The item is stored as the codec's text form; a null result binds NULL in the same way as
        // a null id.
        final String _tmp = converter.serialize(value.getValidItem());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
      }
    };
  }

  @Override
  public long insert(ViewHistoryEntity entity) {
    // Refuses to open a blocking transaction from inside a suspending one.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    // finally makes endTransaction() run even when the insert throws. setTransactionSuccessful()
    // is reached only after a successful insert.
    try {
      // Returns the SQLite rowid of the written row, including a row that replaced an older one
      // with the same id.
      long _result = insertionAdapter.insertAndReturnId(entity);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public DataSource.Factory<Integer, ViewHistoryEntity> getPagingSource() {
    // The query takes no bind arguments and is acquired once, then shared by every data source
    // this factory creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from view_history order by time_viewed desc", 0);
    return new DataSource.Factory<Integer, ViewHistoryEntity>() {
      @Override
      public LimitOffsetDataSource<ViewHistoryEntity> create() {
        // The source watches view_history, so a write to that table invalidates it and paging
        // reloads from the new data.
        return new LimitOffsetDataSource<ViewHistoryEntity>(database, _statement, false, true, "view_history") {
          @Override
          protected List<ViewHistoryEntity> convertRows(Cursor cursor) {
            // Column positions are looked up by name once per page; a missing column throws rather
            // than reading the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfTimeViewed = CursorUtil.getColumnIndexOrThrow(cursor, "time_viewed");
            final int _cursorIndexOfValidItem = CursorUtil.getColumnIndexOrThrow(cursor, "valid_item");
            final List<ViewHistoryEntity> _result = new ArrayList<ViewHistoryEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final ViewHistoryEntity _item;
              final String _tmpEntityId;
              if (cursor.isNull(_cursorIndexOfId)) {
                _tmpEntityId = null;
              } else {
                _tmpEntityId = cursor.getString(_cursorIndexOfId);
              }
              final long _tmpTimeViewedSeconds;
              _tmpTimeViewedSeconds = cursor.getLong(_cursorIndexOfTimeViewed);
              final String _tmp;
              if (cursor.isNull(_cursorIndexOfValidItem)) {
                _tmp = null;
              } else {
                _tmp = cursor.getString(_cursorIndexOfValidItem);
              }
              final ValidItem<FeedItem> _tmpValidItem;
              // The codec receives null when the column was NULL and gives back the ValidItem
              // stored in the entity.
              _tmpValidItem = converter.deserialize(_tmp);
              _item = new ViewHistoryEntity(_tmpEntityId,_tmpTimeViewedSeconds,_tmpValidItem);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public Single<Integer> getCount() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select count(*) from view_history", 0);
    // The query runs only when the Single is subscribed to; the cursor is closed in finally even
    // if reading throws.
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          // count(*) returns exactly one row, so the null and no-row branches are edge cases that
          // end in EmptyResultSetException, delivered to the subscriber as an error.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled statement when the callable is garbage-collected, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The list is empty because this DAO needs no type-converter classes. getRequiredTypeConverters
  // in the database maps the DAO to this list.
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
