package flipboard.activities

import androidx.lifecycle.ViewModel

/**
 * State a screen keeps across configuration changes; [FlipboardActivity.getActivityViewModel]
 * hands it out.
 */
open class ActivityViewModel : ViewModel()
