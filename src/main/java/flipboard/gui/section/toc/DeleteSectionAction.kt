/*
 * A function object: invoking it runs onSelect and then shows a confirmation dialog, and only the
 * dialog's positive button deletes. The chain deletes on the server, then removes the section from
 * home, and hands the result to handleSectionRemoval with the event type, nav method and nav
 * source.
 */
package flipboard.gui.section.toc

import androidx.fragment.app.DialogFragment
import app.res2.StringRes
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.handleSectionRemoval
import flipboard.gui.dialog.ConfirmDialogFragment
import flipboard.gui.dialog.DialogListener
import flipboard.io.HomeSectionManager
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Deletes a section the user owns, after confirmation: it is deleted on the server, then leaves home.
 */
class DeleteSectionAction(
    private val onSelect: () -> Unit,
    private val section: Section,
    private val activity: FlipboardActivity,
    private val navMethod: UsageEvent.MethodEventData,
    private val navFrom: String
) : () -> Unit {
    override fun invoke() {
        onSelect()
        val dialog = ConfirmDialogFragment()
        dialog.setTitle(activity.getString(StringRes.action_sheet_delete_section))
        dialog.setMessage(StringRes.delete_section_confirm_message)
        dialog.setPositiveButton(StringRes.confirm_button)
        dialog.setDialogListener(object : DialogListener() {
            override fun onPositiveClick(dialog: DialogFragment) {
                val user = FlipboardManager.instance.user
                // The magazine is looked up by the section's magazine target first, then by the
                // section's own id.
                val magazine = user.getMagazine(section.meta.magazineTarget) ?: user.getMagazine(section.remoteId)
                // Only a magazine that was found and is marked not visible counts as private. A
                // magazine that was not found is logged as public.
                val type = if (magazine?.isMagazineVisible == false) UsageEvent.EventDataType.private_mag else UsageEvent.EventDataType.public_mag
                // The local list is changed before the server call is made.
                user.magazines.remove(magazine)
                // Falls back to the section's id when no magazine was found. flatMap starts the
                // removal from home only after the delete emits.
                FlipboardManager.instance.repository.deleteMagazine(magazine?.remoteid ?: section.remoteId)
                        .flatMap { HomeSectionManager.removeFromHome(section, navFrom) }
                        .handleSectionRemoval(activity, section, type, navMethod, navFrom)
            }
        })
        // The dialog is shown under the tag "delete_section".
        dialog.show(activity, "delete_section")
    }
}
