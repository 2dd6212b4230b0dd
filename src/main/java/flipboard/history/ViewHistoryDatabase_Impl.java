package flipboard.history;

import androidx.room.f0;
import androidx.room.p0;
import androidx.room.z;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ViewHistoryDatabase_Impl extends ViewHistoryDatabase {
  // volatile so a DAO built under the lock is seen fully built by threads that read the field
  // without locking.
  private volatile ViewHistoryDao _viewHistoryDao;

  @Override
  public ViewHistoryDao viewHistoryDao() {
    // Once the DAO exists, the lock is skipped. The second null check inside the lock keeps two
    // racing threads from building two DAOs.
    if (_viewHistoryDao != null) {
      return _viewHistoryDao;
    } else {
      synchronized(this) {
        if(_viewHistoryDao == null) {
          _viewHistoryDao = new ViewHistoryDaoImpl(this);
        }
        return _viewHistoryDao;
      }
    }
  }

  @Override
  public void d() {
    // Empties view_history. The checkpoint and VACUUM sit in finally, so they run even when the
    // DELETE throws.
    super.a();
    final e.v.a.b _db = super.k().X0();
    try {
      super.c();
      _db.K("DELETE FROM `view_history`");
      super.A();
    } finally {
      super.h();
      // A FULL checkpoint copies write-ahead-log content back into the main database file. The
      // returned cursor is closed at once because only the side effect matters.
      _db.Z0("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM rebuilds the file so that space freed by the delete is returned to the filesystem.
      if (!_db.i1()) {
        _db.K("VACUUM");
      }
    }
  }

  @Override
  protected f0 f() {
    // There are no shadow tables or views, so view_history is the only table tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new f0(this, _shadowTablesMap, _viewTables, "view_history");
  }

  @Override
  protected e.v.a.c g(z configuration) {
    final p0 _openCallback = new p0(configuration, new p0.a_2(1) {
      @Override
      public void a(e.v.a.b _db) {
        // id is the primary key, so there is one row per id. date_index backs the ordering by
        // time_viewed.
        _db.K("CREATE TABLE IF NOT EXISTS `view_history` (`id` TEXT NOT NULL, `time_viewed` INTEGER NOT NULL, `valid_item` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.K("CREATE INDEX IF NOT EXISTS `date_index` ON `view_history` (`time_viewed`)");
        _db.K("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash string must stay identical to the first hash passed to p0 below.
        _db.K("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9b52dc3110f386092dcdc39cfa996d9a')");
      }

      @Override
      public void b(e.v.a.b _db) {
        _db.K("DROP TABLE IF EXISTS `view_history`");
        if (ViewHistoryDatabase_Impl.this.g != null) {
          int _size = ViewHistoryDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            ViewHistoryDatabase_Impl.this.g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(e.v.a.b _db) {
        if (ViewHistoryDatabase_Impl.this.g != null) {
          int _size = ViewHistoryDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            ViewHistoryDatabase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(e.v.a.b _db) {
        ViewHistoryDatabase_Impl.this.a = _db;
        ViewHistoryDatabase_Impl.this.r(_db);
        if (ViewHistoryDatabase_Impl.this.g != null) {
          int _size = ViewHistoryDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            ViewHistoryDatabase_Impl.this.g.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(e.v.a.b _db) {
      }

      @Override
      public void f(e.v.a.b _db) {
        androidx.room.y0.c.a(_db);
      }

      @Override
      protected p0.b g(e.v.a.b _db) {
        final HashMap<String, androidx.room.y0.g_2.a_2> _columnsViewHistory = new HashMap<String, androidx.room.y0.g_2.a_2>(3);
        // The expected columns mirror the CREATE TABLE statement above, so change both together.
        _columnsViewHistory.put("id", new androidx.room.y0.g_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsViewHistory.put("time_viewed", new androidx.room.y0.g_2.a_2("time_viewed", "INTEGER", true, 0, null, 1));
        _columnsViewHistory.put("valid_item", new androidx.room.y0.g_2.a_2("valid_item", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.y0.g_2.b> _foreignKeysViewHistory = new HashSet<androidx.room.y0.g_2.b>(0);
        final HashSet<androidx.room.y0.g_2.d_2> _indicesViewHistory = new HashSet<androidx.room.y0.g_2.d_2>(1);
        _indicesViewHistory.add(new androidx.room.y0.g_2.d_2("date_index", false, Arrays.asList("time_viewed")));
        final androidx.room.y0.g_2 _infoViewHistory = new androidx.room.y0.g_2("view_history", _columnsViewHistory, _foreignKeysViewHistory, _indicesViewHistory);
        final androidx.room.y0.g_2 _existingViewHistory = androidx.room.y0.g_2.a(_db, "view_history");
        // Any difference between the expected description built above and the one read from the
        // database yields false. Both descriptions go into the message.
        if (!_infoViewHistory.equals(_existingViewHistory)) {
          return new p0.b(false, "view_history(flipboard.history.ViewHistoryEntity).\n"
                  + " Expected:\n" + _infoViewHistory + "\n"
                  + " Found:\n" + _existingViewHistory);
        }
        return new p0.b(true, null);
      }
    }, "9b52dc3110f386092dcdc39cfa996d9a", "f7b45653415ef61a4fc7277650f29484");
    final e.v.a.c.b.a_2 _sqliteConfig = e.v.a.c.b.a(configuration.b);
    _sqliteConfig.c(configuration.c);
    _sqliteConfig.b(_openCallback);
    return configuration.a.a(_sqliteConfig.a());
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> m() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no extra classes, so its entry is an empty list.
    _typeConvertersMap.put(ViewHistoryDao.class, ViewHistoryDaoImpl.getDependencies());
    return _typeConvertersMap;
  }
}
