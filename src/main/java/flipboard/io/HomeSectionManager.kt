/*
 * Reports membership of home from whether the user follows the section. Removal is sent through
 * the repository, which answers with the updated user.
 */
package flipboard.io

import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.ServiceLogger
import flipboard.service.User
import io.reactivex.rxjava3.core.Observable

/** The sections on the user's home screen, kept on the content server. */
object HomeSectionManager {
    @JvmStatic
    fun isInHome(section: Section): Boolean = FlipboardManager.instance.user.isFollowing(section)

    /** Takes a section off home; the answer is the user with their new home sections. */
    @JvmStatic
    fun removeFromHome(section: Section, navFrom: String): Observable<User> = setInHome(section, false, navFrom)

    /**
     * Logs the change and sends it, and the returned user is applied to the local one. cache
     * shares that one request between the internal subscription, which starts it at once and logs
     * failures, and any later subscriber, so the request runs once whether or not the caller
     * subscribes.
     */
    private fun setInHome(section: Section, inHome: Boolean, navFrom: String): Observable<User> {
        val manager = FlipboardManager.instance
        ServiceLogger.log.printf("%s home section %s from %s", if (inHome) "add" else "remove", section.remoteId, navFrom)
        val result = manager.repository.setInHome(section.remoteId, inHome)
            .doOnNext { manager.user.update(it) }
            .cache()
        result.subscribe({}, { ServiceLogger.log.printf("home change failed: %s", it) })
        return result
    }
}
