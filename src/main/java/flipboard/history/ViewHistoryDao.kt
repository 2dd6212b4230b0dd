package flipboard.history

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import h.a.a.b.v

@Dao
interface ViewHistoryDao {
    /**
     * A row with the same id is replaced, so a re-viewed item keeps a single row with its new
     * time_viewed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: ViewHistoryEntity): Long

    @Query("SELECT * FROM view_history ORDER BY id DESC")
    fun getPagingSource(): e.s.d_2.a_2<Int, ViewHistoryEntity>

    @Query("SELECT COUNT(*) from view_history")
    fun getCount(): v<Int>
}
