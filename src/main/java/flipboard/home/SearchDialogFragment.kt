/*
 * Hosts a SearchPresenter in a dialog whose window is a fixed width and the full parent height.
 * newInstance stores optional launch extras in the fragment arguments, and onCreateView passes
 * them to a new presenter. onViewCreated attaches the presenter, and onDismiss detaches it, so
 * detaching follows dismissal rather than view destruction.
 */
package flipboard.home

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.dialog.BaseDialogFragment
import flipboard.gui.search.SearchPresenter
import app.util.AndroidUtil
import app.util.getAttrColor

class SearchDialogFragment : BaseDialogFragment() {

    lateinit var presenter: SearchPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = AndroidUtil.unwrapContext(inflater.context) as FlipboardActivity
        // When there are no arguments or the key holds null, the presenter receives null extras.
        presenter = SearchPresenter(context, container, arguments?.getBundle(ARGUMENT_LAUNCH_EXTRAS))
        return presenter.getView().apply {
            setBackgroundColor(context.getAttrColor(R.attr.colorBackgroundNoSplash))
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Detach runs after the base dismiss handling has finished.
        presenter.detach()
    }

    override fun onStart() {
        super.onStart()
        val parentHeight = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.let { window ->
            val width = resources.getDimensionPixelSize(R.dimen.toc_search_dialog_width)
            window.setLayout(width, parentHeight)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching here means the presenter's view has already been returned from onCreateView
        // and handed to the fragment.
        presenter.attach(null, null)
    }

    companion object {
        private const val ARGUMENT_LAUNCH_EXTRAS = "search_fragment_launch_extras"

        /**
         * A null launchExtras is stored as null under the key and is read back as null in
         * onCreateView.
         */
        fun newInstance(launchExtras: Bundle?): SearchDialogFragment {
            return SearchDialogFragment().apply {
                arguments = Bundle().apply {
                    putBundle(ARGUMENT_LAUNCH_EXTRAS, launchExtras)
                }
            }
        }
    }
}
