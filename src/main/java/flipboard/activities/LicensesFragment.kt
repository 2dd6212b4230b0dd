/*
 * Builds a scrolling, padded text view that shows the licence text string, with no layout file.
 */
package flipboard.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.res2.StringRes

/**
 * The open-source libraries the app is built on, with their licences.
 */
class LicensesFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // 16 dp in pixels; at density 2.75 that is 44 after truncation.
        val padding = (16 * resources.displayMetrics.density).toInt()
        // The scroll view lets text longer than the screen be read.
        return ScrollView(requireContext()).apply {
            addView(TextView(context).apply {
                setPadding(padding, padding, padding, padding)
                setText(StringRes.licenses_text)
            })
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): LicensesFragment = LicensesFragment()
    }
}
