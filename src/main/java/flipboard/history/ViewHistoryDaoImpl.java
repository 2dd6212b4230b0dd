package flipboard.history;

import android.database.Cursor;

import androidx.room.b0;
import androidx.room.n0;
import androidx.room.q0;

import flipboard.model.FeedItem;
import flipboard.model.ValidItem;

import h.a.a.b.v;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ViewHistoryDaoImpl implements ViewHistoryDao {
  private final n0 database;

  private final b0<ViewHistoryEntity> insertionAdapter;

  // Converts the ValidItem to and from the TEXT stored in valid_item.
  private final ViewHistoryItemCodec converter = new ViewHistoryItemCodec();

  public ViewHistoryDaoImpl(n0 database) {
    this.database = database;
    this.insertionAdapter = new b0<ViewHistoryEntity>(database) {
      @Override
      public String d() {
        // OR REPLACE makes a second insert with the same id overwrite the earlier row. An item
        // viewed again keeps one row, holding the time just inserted.
        return "INSERT OR REPLACE INTO `view_history` (`id`,`time_viewed`,`valid_item`) VALUES (?,?,?)";
      }

      @Override
      public void g(e.v.a.f_2 statement, ViewHistoryEntity value) {
        if (value.getEntityId() == null) {
          statement.g1(1);
        } else {
          statement.B0(1, value.getEntityId());
        }
        statement.S0(2, value.getTimeViewedSeconds());
        final String _tmp = converter.serialize(value.getValidItem());
        if (_tmp == null) {
          statement.g1(3);
        } else {
          statement.B0(3, _tmp);
        }
      }
    };
  }

  @Override
  public long insert(ViewHistoryEntity entity) {
    database.b();
    database.c();
    // finally makes h() run even when the insert throws. A() is reached only after a successful
    // insert.
    try {
      long _result = insertionAdapter.i(entity);
      database.A();
      return _result;
    } finally {
      database.h();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public e.s.d_2.a_2<Integer, ViewHistoryEntity> getPagingSource() {
    // Newest first; the date_index on time_viewed serves this ordering.
    final q0 _statement = q0.d("select * from view_history order by time_viewed desc", 0);
    return new e.s.d_2.a_2<Integer, ViewHistoryEntity>() {
      @Override
      public androidx.room.w0.a_2<ViewHistoryEntity> a() {
        return new androidx.room.w0.a_2<ViewHistoryEntity>(database, _statement, false, true, "view_history") {
          @Override
          protected List<ViewHistoryEntity> m(Cursor cursor) {
            // Column positions are resolved by name once per page, not once per row.
            final int _cursorIndexOfId = androidx.room.y0.b.e(cursor, "id");
            final int _cursorIndexOfTimeViewed = androidx.room.y0.b.e(cursor, "time_viewed");
            final int _cursorIndexOfValidItem = androidx.room.y0.b.e(cursor, "valid_item");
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
              // time_viewed is NOT NULL, so it is read without a null check.
              _tmpTimeViewedSeconds = cursor.getLong(_cursorIndexOfTimeViewed);
              final String _tmp;
              if (cursor.isNull(_cursorIndexOfValidItem)) {
                _tmp = null;
              } else {
                _tmp = cursor.getString(_cursorIndexOfValidItem);
              }
              final ValidItem<FeedItem> _tmpValidItem;
              // deserialize receives null when valid_item is NULL.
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
  public v<Integer> getCount() {
    // count(*) with no GROUP BY always yields exactly one row, so the empty-result exception is
    // not expected for this query.
    final q0 _statement = q0.d("select count(*) from view_history", 0);
    return androidx.room.x0.c.a(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // A new cursor is opened each time the Callable runs. finally closes it even if reading
        // fails.
        final Cursor _cursor = androidx.room.y0.c.c(database, _statement, false, null);
        try {
          final Integer _result;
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
            throw new androidx.room.x0.b("Query returned empty result set: " + _statement.b());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.j();
      }
    });
  }

  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
