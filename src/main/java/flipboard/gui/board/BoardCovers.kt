/*
 * Holds static entry points for a board's cover actions. One asks for confirmation in a
 * ConfirmDialogFragment before hiding an item in a section. The other opens the user's sections as
 * an editable list in a bottom sheet. editTopicBoard and editUserBoard both reach the same
 * editBoard and pass on only navFrom.
 */
package flipboard.gui.board

import androidx.fragment.app.DialogFragment
import app.res2.StringRes
import com.google.android.material.bottomsheet.BottomSheetDialog
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.ConfirmDialogFragment
import flipboard.gui.dialog.DialogListener
import flipboard.gui.sectionlist.SectionListPresenter
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** The cover actions of boards: opting out of a group of items, and editing which sections a board holds. */
object BoardCovers {
    /** Asks, then stops showing [item], a group from [link], in this section. */
    @JvmStatic
    fun showOptOut(activity: FlipboardActivity, section: Section, item: FeedItem, link: FeedSectionLink, title: String) {
        // The dialog gets the caller's title, a fixed message and a confirm button; its cancel
        // button is added by ConfirmDialogFragment.
        val dialog = ConfirmDialogFragment()
        dialog.setTitle(title)
        dialog.setMessage(StringRes.opt_out_confirm_message)
        dialog.setPositiveButton(StringRes.confirm_button)
        dialog.setDialogListener(object : DialogListener() {
            override fun onPositiveClick(dialog: DialogFragment) {
                // The item is hidden only on the positive button; cancelling leaves the section
                // unchanged.
                section.hideItem(item)
            }
        })
        // "opt_out" is the fragment tag under which the dialog is added.
        dialog.show(activity, "opt_out")
    }

    @JvmStatic
    fun editTopicBoard(activity: FlipboardActivity, section: Section, navMethod: UsageEvent.MethodEventData, navFrom: String) =
        editBoard(activity, navFrom)

    @JvmStatic
    fun editUserBoard(activity: FlipboardActivity, section: Section, navMethod: UsageEvent.MethodEventData, navFrom: String) =
        editBoard(activity, navFrom)

    /** The user's sections in an editable list: a long press offers to take one off home. */
    private fun editBoard(activity: FlipboardActivity, navFrom: String) {
        // Lists only user-defined topics, with editing turned on.
        val state = SectionListPresenter.ListState(navFrom, SectionListPresenter.TopicSource.USER_DEFINED, isEditable = true)
        // The presenter's view becomes the whole content of the bottom sheet.
        BottomSheetDialog(activity).apply { setContentView(SectionListPresenter(activity, state).view) }.show()
    }
}
