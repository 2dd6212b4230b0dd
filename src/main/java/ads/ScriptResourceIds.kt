package ads

import flipboard.app.R

/**
 * Raw resources that hold the scripts the ad code injects.
 */
object ScriptResourceIds {
    /** The OM measurement script (a stand-in: res/raw/omsdk_stand_in.js). */
    val omidScript: Int = R.raw.omsdk_stand_in
}
