/*
 * Provides one process-wide bus for ThanksReceived events, created when ThanksHelper is first
 * used.
 */
package flipboard.util

import flipboard.service.EventBus

/** Thanks the user received, posted on [ThanksHelper.eventBus]. */
class ThanksReceived

object ThanksHelper {
    @JvmField
    val eventBus = EventBus<Any>()
}
