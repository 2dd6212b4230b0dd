/*
 * Lets the signed-in user authorise a device by sending the token from the argument URI to the
 * repository's authorize call. newInstance stores the URI in the fragment arguments, which the
 * framework restores on re-creation. onCreateView reads it back and keeps the button disabled when
 * no token can be found.
 */
package flipboard.activities

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.res2.StringRes
import flipboard.service.FlipboardManager

/**
 * Signs another device in as this user, with the token of the QR code scanned from it.
 */
class BarcodeAuthenticatorFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The typed getParcelable exists from API 33 on; older versions only have the untyped one.
        val tokenUri: Uri? = if (Build.VERSION.SDK_INT >= 33) {
            requireArguments().getParcelable(ARG_TOKEN_URI, Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            requireArguments().getParcelable(ARG_TOKEN_URI)
        }
        // The "token" query parameter wins; otherwise the last path segment is used, and a null
        // URI leaves the token null.
        val token = tokenUri?.getQueryParameter("token") ?: tokenUri?.lastPathSegment
        val padding = (16 * resources.displayMetrics.density).toInt()
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                text = getString(StringRes.authorize_device_format, FlipboardManager.instance.user.username ?: "")
            })
            addView(Button(context).apply {
                setText(StringRes.authorize_button)
                isEnabled = token != null
                setOnClickListener {
                    // Disabled while the request runs so one tap sends one request; failure
                    // re-enables it for a retry, and success closes the host activity.
                    isEnabled = false
                    // The button is enabled only when a token was found, so token is non-null
                    // here.
                    FlipboardManager.instance.repository.authorize(token!!).subscribe({
                        Toast.makeText(context, StringRes.authorize_done, Toast.LENGTH_SHORT).show()
                        activity?.finish()
                    }, {
                        isEnabled = true
                        Toast.makeText(context, StringRes.action_failed, Toast.LENGTH_SHORT).show()
                    })
                }
            })
        }
    }

    companion object {
        private const val ARG_TOKEN_URI = "extra_token_uri"

        @JvmStatic
        fun newInstance(tokenUri: Uri?): BarcodeAuthenticatorFragment = BarcodeAuthenticatorFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_TOKEN_URI, tokenUri) }
        }
    }
}
