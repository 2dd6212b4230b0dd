/*
 * Room access to the view_history table: insert saves one row, getPagingSource pages rows newest
 * first, and getCount emits the row count once.
 */
package flipboard.history

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.rxjava3.core.Single

@Dao
interface ViewHistoryDao {
    /**
     * REPLACE overwrites a row with the same id, so viewing an item again refreshes its time
     * instead of adding a duplicate.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: ViewHistoryEntity): Long

    @Query("SELECT * FROM view_history ORDER BY time_viewed DESC")
    fun getPagingSource(): DataSource.Factory<Int, ViewHistoryEntity>

    @Query("SELECT COUNT(*) from view_history")
    fun getCount(): Single<Int>
}
