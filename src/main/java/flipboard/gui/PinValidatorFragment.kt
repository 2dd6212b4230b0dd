/*
 * Builds a numeric PIN field and a submit button in code, then sends the entered PIN to the
 * repository's authorize call. Success toasts and finishes the host activity. Failure toasts and
 * lets the user try again.
 */
package flipboard.gui

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.res2.StringRes
import flipboard.activities.FlipboardActivity
import flipboard.service.FlipboardManager

/** Authorizes a sign-in elsewhere with the PIN shown there; the server checks it. */
class PinValidatorFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The host must be a FlipboardActivity, because its toaster is used; any other host throws
        // ClassCastException here.
        val activity = requireActivity() as FlipboardActivity
        val pin = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setHint(StringRes.pin_hint)
        }
        val submit = Button(activity).apply { setText(StringRes.pin_submit) }
        submit.setOnClickListener {
            // The button stays disabled while a request is pending, so repeated taps send only one
            // authorize call; it is enabled again only when the call fails.
            submit.isEnabled = false
            FlipboardManager.instance.repository.authorize(pin.text.toString()).subscribe({
                activity.toaster.show(getString(StringRes.pin_accepted))
                activity.finish()
            }, {
                submit.isEnabled = true
                activity.toaster.show(getString(StringRes.pin_rejected))
            })
        }
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(pin)
            addView(submit)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = PinValidatorFragment()
    }
}
