/*
 * Lists the user's accounts with RowListAdapter, read once when the view is created. Each row
 * shows the name used for the service, or the service when the name is null, with the service as
 * subtitle.
 */
package flipboard.gui.accounts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import flipboard.gui.RowListAdapter
import flipboard.service.Account
import flipboard.service.FlipboardManager

/** The accounts the user has signed in with: each service and the name used there. */
class AccountsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The click handler is empty, so rows react to taps with nothing.
        val adapter = RowListAdapter<Account>({ it.name ?: it.service }, { it.service }) {}
        adapter.items = FlipboardManager.instance.user.accounts
        return adapter.listView(inflater.context)
    }

    companion object {
        /** [fromOnboarding] marks the list as shown while setting up the app. */
        @JvmStatic
        fun newInstance(fromOnboarding: Boolean) = AccountsFragment().apply {
            // The flag is stored in the fragment's arguments under "from_onboarding", so it
            // survives recreation.
            arguments = Bundle().apply { putBoolean("from_onboarding", fromOnboarding) }
        }
    }
}
