/*
 * Picks the today tab's greeting from the device's local hour.
 */
package flipboard.util

import android.content.Context
import app.res2.StringRes
import java.util.Calendar

object TodayTabTitles {
    /** The today tab's greeting for the time of day: morning until noon, afternoon until 6 pm. */
    @JvmStatic
    fun title(context: Context): CharSequence {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Hours 4 to 11 are morning and 12 to 17 are afternoon. Every other hour, including
        // midnight to 3 am, is evening, so 2:30 am gives the evening title.
        return context.getString(when {
            hour in 4..11 -> StringRes.today_tab_title_morning
            hour in 12..17 -> StringRes.today_tab_title_afternoon
            else -> StringRes.today_tab_title_evening
        })
    }
}
