/*
 * Fills an action sheet presenter with the actions for one section. A section on the home list
 * gets a remove-from-home entry that asks for confirmation, and an unrestricted section not on
 * home gets a hide entry. A delete entry is added when the user may delete the section. The remove
 * action calls onSelect before it opens its dialog, and the hide and delete actions also receive
 * onSelect. TocSectionView reads menuIcons to pick a tile icon by position.
 */
package flipboard.gui.section.toc

import androidx.fragment.app.DialogFragment
import app.res2.AttrRes
import app.res2.StringRes
import flipboard.activities.FlipboardActivity
import flipboard.gui.ActionSheetPresenter
import flipboard.gui.board.handleSectionRemoval
import flipboard.gui.dialog.ConfirmDialogFragment
import flipboard.gui.dialog.DialogListener
import flipboard.io.HomeSectionManager
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.SectionUtil

object SectionMenu {
    /**
     * Four theme attributes that TocSectionView cycles through by position modulo the array size,
     * so position 5 uses index 1.
     */
    internal val menuIcons = intArrayOf(AttrRes.menu_icon_1, AttrRes.menu_icon_2, AttrRes.menu_icon_3, AttrRes.menu_icon_4)

    fun showSectionMenu(
            presenter: ActionSheetPresenter,
            flipboardActivity: FlipboardActivity,
            section: Section,
            navMethod: UsageEvent.MethodEventData,
            navFrom: String,
            canDelete: Boolean = true,
            canRemoveFromHome: Boolean = true,
            onSelect: () -> Unit = {}
    ) {
        // Home membership picks between two entries that exclude each other: a section on home can
        // only be removed from home (and only when canRemoveFromHome is set), never hidden. A
        // restricted section that is not on home gets neither entry.
        if (HomeSectionManager.isInHome(section)) {
            // Add the Remove from Home option
            if (canRemoveFromHome) {
                presenter.addAction(flipboardActivity.getString(StringRes.action_sheet_remove_from_home)) {
                    onSelect()
                    // Tapping the entry only opens this dialog; the removal itself runs from
                    // onPositiveClick.
                    val confirmDialogFragment = ConfirmDialogFragment()
                    confirmDialogFragment.setTitle(flipboardActivity.getString(StringRes.action_sheet_remove_from_home))
                    confirmDialogFragment.setMessage(StringRes.remove_from_home_confirm_message)
                    confirmDialogFragment.setPositiveButton(StringRes.confirm_button)
                    confirmDialogFragment.setDialogListener(object : DialogListener() {
                        override fun onPositiveClick(dialog: DialogFragment) {
                            // The removal result goes to handleSectionRemoval with the
                            // remove_from_home event type, the nav method and the origin, so the
                            // usage data follows the removal.
                            HomeSectionManager.removeFromHome(section, navFrom)
                                    .handleSectionRemoval(flipboardActivity, section, UsageEvent.EventDataType.remove_from_home, navMethod, navFrom)
                        }
                    })
                    // "remove_from_home" is the fragment tag for the dialog.
                    confirmDialogFragment.show(flipboardActivity, "remove_from_home")
                }
            }
        } else if (!SectionUtil.isRestricted(section)) {
            presenter.addActionWithRes(
                    title = StringRes.action_sheet_hide_section,
                    action = HideSectionAction(onSelect, section, navFrom, flipboardActivity, navMethod))
        }
        // This check is separate from the home branch above, so one sheet can offer both
        // remove-from-home or hide, and delete.
        if (canDelete) {
            val flipboardManager = FlipboardManager.instance
            // Allowed when the user owns the section or authored its magazineTarget. If the user
            // has no such magazine, the ?. chain yields null and the check is false, also for a
            // signed-out user without a uid.
            if (section.isOwnedByUser() || flipboardManager.getUser().getMagazine(section.getMeta().magazineTarget)?.author?.userid?.equals(flipboardManager.getUser().uid) == true) {
                // Add the Delete Section option
                presenter.addAction(flipboardActivity.getString(StringRes.action_sheet_delete_section),
                        DeleteSectionAction(onSelect, section, flipboardActivity, navMethod, navFrom))
            }
        }
    }
}
