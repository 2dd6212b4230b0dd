/*
 * Implements the Room database for the view_history table: it creates and checks the schema, gives
 * out one lazily built DAO, and empties the table on request. createOpenHelper installs a delegate
 * whose create, validate and open hooks run as SQLite opens the file. The identity hash written
 * into room_master_table lets Room notice a file whose schema no longer matches the declared one.
 * onOpen stores the open database and starts the invalidation tracker, which lets the DAO's paging
 * source learn that view_history changed. Registered callbacks are told of creation, opening and
 * destructive migration in list order.
 */
package flipboard.history;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ViewHistoryDatabase_Impl extends ViewHistoryDatabase {
  // volatile makes an instance built under the lock visible to threads that read the field without
  // the lock.
  private volatile ViewHistoryDao _viewHistoryDao;

  @Override
  public ViewHistoryDao viewHistoryDao() {
    if (_viewHistoryDao != null) {
      return _viewHistoryDao;
    } else {
      synchronized(this) {
        // A second check inside the lock keeps two threads that both saw null from building two
        // DAOs; every caller gets the same instance.
        if(_viewHistoryDao == null) {
          _viewHistoryDao = new ViewHistoryDaoImpl(this);
        }
        return _viewHistoryDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete and VACUUM block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete commits only if setTransactionSuccessful is reached; otherwise endTransaction
      // in finally rolls it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `view_history`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the log back into the main file,
      // and VACUUM then shrinks that file. SQLite refuses VACUUM inside a transaction, so it is
      // skipped while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so the tracker watches view_history alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "view_history");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate declares schema version 1. The first hash passed below is compared with the one
    // stored in room_master_table when an existing file is opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the primary key, which is why the DAO's INSERT OR REPLACE overwrites a row that
        // has the same id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `view_history` (`id` TEXT NOT NULL, `time_viewed` INTEGER NOT NULL, `valid_item` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // date_index on time_viewed serves the paging query's order by time_viewed desc.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `date_index` ON `view_history` (`time_viewed`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash string must stay identical to the first hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9b52dc3110f386092dcdc39cfa996d9a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // A destructive migration drops the table and then notifies each callback, so they can
        // react to the lost data.
        _db.execSQL("DROP TABLE IF EXISTS `view_history`");
        if (ViewHistoryDatabase_Impl.this.mCallbacks != null) {
          int _size = ViewHistoryDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ViewHistoryDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (ViewHistoryDatabase_Impl.this.mCallbacks != null) {
          int _size = ViewHistoryDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ViewHistoryDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker starts and before callbacks run, so both see the
        // open database.
        ViewHistoryDatabase_Impl.this.mDatabase = _db;
        ViewHistoryDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (ViewHistoryDatabase_Impl.this.mCallbacks != null) {
          int _size = ViewHistoryDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ViewHistoryDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsViewHistory = new HashMap<String, TableInfo.Column>(3);
        // The Column arguments are: name, SQL type, not-null, primary-key position (1 for id, 0
        // for the others), default value, and how it was created. These must match createAllTables
        // exactly, or validation fails.
        _columnsViewHistory.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsViewHistory.put("time_viewed", new TableInfo.Column("time_viewed", "INTEGER", true, 0, null, 1));
        _columnsViewHistory.put("valid_item", new TableInfo.Column("valid_item", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysViewHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesViewHistory = new HashSet<TableInfo.Index>(1);
        _indicesViewHistory.add(new TableInfo.Index("date_index", false, Arrays.asList("time_viewed")));
        final TableInfo _infoViewHistory = new TableInfo("view_history", _columnsViewHistory, _foreignKeysViewHistory, _indicesViewHistory);
        final TableInfo _existingViewHistory = TableInfo.read(_db, "view_history");
        // TableInfo.read describes the table as it is in the file. Any difference in columns, keys
        // or indices returns a failed result that holds both descriptions.
        if (!_infoViewHistory.equals(_existingViewHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "view_history(flipboard.history.ViewHistoryEntity).\n"
                  + " Expected:\n" + _infoViewHistory + "\n"
                  + " Found:\n" + _existingViewHistory);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9b52dc3110f386092dcdc39cfa996d9a", "f7b45653415ef61a4fc7277650f29484");
    // The open helper is built from the caller's configuration with the database name and the
    // delegate callback above; the configured factory decides the concrete SQLite implementation.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfig.name(configuration.name);
    _sqliteConfig.callback(_openCallback);
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build());
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Records that ViewHistoryDao needs the converter classes its implementation lists, here none.
    _typeConvertersMap.put(ViewHistoryDao.class, ViewHistoryDaoImpl.getDependencies());
    return _typeConvertersMap;
  }
}
