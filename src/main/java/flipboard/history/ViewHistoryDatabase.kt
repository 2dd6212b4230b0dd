/*
 * The one Room database for the view_history table, built lazily from the app context on the first
 * getInstance call. When the database is first created, it installs a SQL trigger that trims the
 * table after each insert, so the dao's inserts keep the table bounded without separate cleanup
 * code.
 */
package flipboard.history

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import flipboard.service.FlipboardManager

/**
 * The type converters let Room store the ValidItem column.
 */
@Database(entities = [ViewHistoryEntity::class], version = 1, exportSchema = false)
@TypeConverters(ViewHistoryTypeConverters::class)
abstract class ViewHistoryDatabase : RoomDatabase() {
    abstract fun viewHistoryDao(): ViewHistoryDao

    companion object {
        // enforce the view history table only maintains 400 most recently viewed items
        private val trimTriggerSql = """
            create trigger trim_view_history_table after insert on view_history
            begin
            DELETE FROM view_history where id NOT IN (SELECT id from view_history ORDER BY time_viewed DESC LIMIT 400);
            end;""".trimIndent()
        /**
         * onCreate runs only when the database file is first created, so the trigger is added once
         * and stays in the schema afterwards.
         */
        private val trimTriggerCallback = object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                db.execSQL(trimTriggerSql)
            }
        }

        /**
         * A default Kotlin lazy is synchronized, so concurrent first calls build only one
         * instance.
         */
        private val instanceLazy = lazy {
            Room.databaseBuilder(FlipboardManager.instance.getAppContext(), ViewHistoryDatabase::class.java, "view_history_database").apply {
                addCallback(trimTriggerCallback)
            }.build()
        }

        fun getInstance(): ViewHistoryDatabase {
            return instanceLazy.value
        }
    }
}
