/*
 * Shows a BoardPanelView in a dialog whose window is a fixed width and the full parent height.
 * onCreateView creates and attaches the panel, passing a callback that dismisses this dialog.
 * onDestroyView detaches the panel and drops the reference, so each created view is detached once.
 */
package flipboard.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.board.BoardPanelView
import flipboard.gui.dialog.BaseDialogFragment
import app.util.AndroidUtil
import app.util.getAttrColor

class BoardDialogFragment : BaseDialogFragment() {
    private var boardView: BoardPanelView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = AndroidUtil.unwrapContext(inflater.context) as FlipboardActivity
        // The board view is kept so onDestroyView() can detach it.
        val boardView = BoardPanelView(context) { dismiss() }
        this.boardView = boardView
        boardView.setBackgroundColor(boardView.context.getAttrColor(R.attr.colorBackgroundNoSplash))

        boardView.attach(null, "toc")
        return boardView
    }

    override fun onDestroyView() {
        boardView?.detach()
        // The reference is cleared so a destroyed view is not held until the next onCreateView.
        boardView = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        val parentHeight = ViewGroup.LayoutParams.MATCH_PARENT
        // The window is resized only when a dialog window exists. Its width comes from a dimension
        // resource and its height matches the parent.
        dialog?.window?.let { window ->
            val width = resources.getDimensionPixelSize(R.dimen.toc_board_dialog_width)
            window.setLayout(width, parentHeight)
        }
    }
}
