/*
 * Builds the action sheet for a magazine's feed with ActionSheetPresenter. Share and contributors
 * are always offered and hand off to ActivityUtil. Compose is offered only for a known magazine
 * and refreshes the section once a post is made.
 */
package flipboard.gui.board

import app.res2.StringRes
import flipboard.activities.FlipboardActivity
import flipboard.gui.ActionSheetPresenter
import flipboard.model.Magazine
import flipboard.service.Section
import flipboard.service.refreshSection
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil

object BoardMagazines {
    /**
     * The menu of a magazine's feed: share it, see its contributors and, for one of the user's own
     * magazines, compose a post into it.
     */
    @JvmStatic
    fun openMagazine(activity: FlipboardActivity, section: Section, magazine: Magazine?, navMethod: UsageEvent.MethodEventData, navFrom: String) {
        val presenter = ActionSheetPresenter(activity)
        presenter.addActionWithRes(StringRes.label_share) { ActivityUtil.shareSection(activity, section, navFrom) }
        presenter.addActionWithRes(StringRes.magazine_contributors) { ActivityUtil.showContributors(activity, section, navFrom) }
        // With a null magazine there is no remote id to compose into, so the compose action is
        // left out.
        if (magazine != null) {
            presenter.addActionWithRes(StringRes.label_compose) {
                // The section is refreshed only for RESULT_OK; a cancelled compose leaves the feed
                // as it was.
                ActivityUtil.openFlipCompose(activity, null, magazine.remoteid, REQUEST_COMPOSE) { _, resultCode, _ ->
                    if (resultCode == android.app.Activity.RESULT_OK) refreshSection(section, false)
                }
            }
        }
        presenter.show()
    }

    /**
     * The request code passed with the compose launch.
     */
    private const val REQUEST_COMPOSE = 23424
}
