/*
 * Hosts a PanelPresenter's view inside a dialog fragment. onCreateView builds and attaches a new
 * presenter and returns its view on the theme background, and onDestroyView detaches that
 * presenter.
 */
package flipboard.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.dialog.BaseDialogFragment
import flipboard.gui.panel.PanelPresenter
import app.util.AndroidUtil
import app.util.getAttrColor

class BoardPresenterFragment : BaseDialogFragment() {
    lateinit var presenter: PanelPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = AndroidUtil.unwrapContext(inflater.context) as FlipboardActivity
        // A new presenter is built each time the view is created, so each view is paired with its
        // own presenter and detach call.
        presenter = PanelPresenter(context)
        presenter.attach(null, null)
        return presenter.getView().apply {
            setBackgroundColor(context.getAttrColor(R.attr.colorBackgroundNoSplash))
        }
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }
}
