/*
 * Wraps the Open Measurement SDK for ad viewability. activate must run first: it registers the
 * SDK, stores the partner and sets the error logger. After that, the two session builders create
 * configured ad sessions for web-view or native ads and register the view being measured. Native
 * sessions and injectOmidScript both load the measurement JavaScript from a raw resource on every
 * call. The object also reports the media stream volume as a fraction.
 */
package ads

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import com.iab.omid.library.flipboard.Omid
import com.iab.omid.library.flipboard.ScriptInjector
import com.iab.omid.library.flipboard.adsession.AdSession
import com.iab.omid.library.flipboard.adsession.AdSessionConfiguration
import com.iab.omid.library.flipboard.adsession.AdSessionContext
import com.iab.omid.library.flipboard.adsession.CreativeType
import com.iab.omid.library.flipboard.adsession.ImpressionType
import com.iab.omid.library.flipboard.adsession.Owner
import com.iab.omid.library.flipboard.adsession.Partner
import com.iab.omid.library.flipboard.adsession.VerificationScriptResource
import flipboard.model.VendorVerification
import java.io.IOException
import java.net.URL
import java.nio.charset.StandardCharsets
import kotlin.math.min

object OmidSessions {
    /**
     * Set only by activate, from Omid.isActive(). It stays false until activate runs, and isActive
     * returns it.
     */
    private var omidActive = false

    /**
     * This error logging function is called whenever an issue is detected with the SDK.
     */
    var logToServer: (Throwable, String?) -> Unit = { _, _ -> }
        /**
         * Replaced only through activate. Before that call, errors go to the no-op default and are
         * dropped.
         */
        private set

    /**
     * Assigned in activate and read by both session builders, so calling either builder before
     * activate throws UninitializedPropertyAccessException.
     */
    private lateinit var partner: Partner

    private fun readOmidScript(context: Context): String {
        return try {
            // Reads the raw resource into a buffer sized by available() and decodes the bytes read
            // as UTF-8. An IOException is logged and becomes an empty script instead of
            // propagating.
            context.resources.openRawResource(ScriptResourceIds.omidScript).use {
                val inputBuffer = ByteArray(it.available())
                val size = it.read(inputBuffer)
                String(inputBuffer, 0, size, StandardCharsets.UTF_8)
            }
        } catch (e : IOException) {
            Log.d("Omid", "Yikes, omid resource not found")
            ""
        }
    }

    @JvmStatic
    fun getDeviceVolumeFraction(context: Context): Float {
        // Both readings come from STREAM_MUSIC, so the fraction follows the media volume rather
        // than the ringer or alarm volume.
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Gets the current volume
        val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        // Gets the max volume
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        // For example, volume 7 with a max of 15 gives about 0.467.
        return calculateVolumeFraction(volume, maxVolume)
    }

    @JvmStatic
    fun activate(application: Application, appVersion : String, logToServer: (Throwable, String?) -> Unit) {
        // The partner is built before Omid.activate. The isActive check that follows is the only
        // sign the SDK accepted the app, and an incompatible result is reported through the new
        // logger rather than thrown.
        partner = Partner.createPartner("ExampleNews", appVersion)
        Omid.activate(application)
        omidActive = Omid.isActive()
        this.logToServer = logToServer
        if (!omidActive) {
            logToServer(RuntimeException("Can not activate Omid. Versions are incompatible"), null)
        }
    }

    /**
     * Description: Use this for an ad that is fully in a webview.
     */
    fun createWebViewSession(webView: WebView): AdSession {
        // HTML display creative with viewable impressions owned natively. There is no media-events
        // owner because this is not video.
        val config = AdSessionConfiguration.createAdSessionConfiguration(
            CreativeType.HTML_DISPLAY,
            ImpressionType.VIEWABLE,
            Owner.NATIVE,
            null,
            false
        )
        // Passes no content URL and an empty custom reference string. injectOmidScript is the
        // method here that adds the measurement script to ad HTML shown in such a web view.
        val sessionCtx = AdSessionContext.createHtmlAdSessionContext(partner, webView, null, "")
        val session = AdSession.createAdSession(config, sessionCtx)
        // The web view is registered as the measured ad view. The session is returned unstarted,
        // since nothing here calls start or finish.
        session.registerAdView(webView)
        return session
    }

    /**
     * Description: Use this for native display or video ads.
     */
    fun createNativeSession(
        view: View?, context: Context,
        scripts: List<VendorVerification>,
        isVideo: Boolean): AdSession {
        // Video ads also name the native side as media-events owner, while display ads leave it
        // null.
        val config = AdSessionConfiguration.createAdSessionConfiguration(
            if (isVideo) CreativeType.VIDEO else CreativeType.NATIVE_DISPLAY,
            ImpressionType.VIEWABLE,
            Owner.NATIVE,
            if (isVideo) Owner.NATIVE else null,
            false
        )
        // Read on every call; it is an empty string if the resource could not be read.
        val omidScript = readOmidScript(context)
        val vendorVerification = arrayListOf<VerificationScriptResource>()

        // Copied so that adding the fallback entry never alters the caller's list.
        val verifications = scripts.toMutableList()
        if (verifications.isEmpty()) {
            // Without vendor scripts, fall back to the IAB Tech Lab validation script.
            verifications.add(VendorVerification(null,
                "https://s3-us-west-2.amazonaws.com/omsdk-files/compliance-js/omid-validation-verification-script-v1.js",
                "iabtechlab.com-omid",
                "iabtechlab-ExampleNews"
            ))
        }

        verifications.forEach { verification ->
            val url = verification.url
            // Entries with a null or invalid URL are skipped silently, so the resulting list can
            // still be empty after the fallback.
            if (url != null && URLUtil.isValidUrl(url)) {
                // Without parameters, the vendor key is not passed either. With parameters, both
                // the key and the parameters go in.
                if (verification.verificationParameters == null) {
                    vendorVerification.add(
                        VerificationScriptResource.createVerificationScriptResourceWithoutParameters(
                            URL(url)
                        )
                    )
                } else {
                    vendorVerification.add(
                        VerificationScriptResource.createVerificationScriptResourceWithParameters(
                            verification.vendorKey,
                            URL(url),
                            verification.verificationParameters
                        )
                    )
                }
            }
        }
        // Takes the script text and the vendor resources, with no content URL and an empty custom
        // reference string.
        val sessionCtx = AdSessionContext.createNativeAdSessionContext(
            partner,
            omidScript, vendorVerification,
            null, ""
        )
        val session = AdSession.createAdSession(config, sessionCtx)
        // view may be null and is passed to registerAdView unchanged.
        session.registerAdView(view)
        return session
    }

    /**
     * Returns a new HTML string with the measurement script added. If the resource read failed,
     * the injected script is empty.
     */
    fun injectOmidScript(context: Context, adHtml: String): String {
        val omidScript = readOmidScript(context)
        return ScriptInjector.injectScriptContentIntoHtml(omidScript, adHtml)
    }

    fun isActive(): Boolean {
        return omidActive
    }

    private fun calculateVolumeFraction(volume: Int, maxVolume: Int): Float {
        // Zero or negative readings give 0, and min caps the result at 1 when volume exceeds max;
        // for example, 20 of 15 gives 1.0.
        return if (maxVolume > 0 && volume > 0) {
            min(volume.toFloat() / maxVolume, 1.0f)
        } else {
            0.0f
        }
    }
}
