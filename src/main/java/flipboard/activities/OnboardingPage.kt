/*
 * Two onboarding pages, in declaration order, each holding string resource ids for its header and
 * subhead and a drawable id for its image.
 */
package flipboard.activities

import app.res2.DrawableValues
import app.res2.StringRes

internal enum class OnboardingPage(
    val headerTextResId: Int,
    val subheadTextResId: Int,
    val imageDrawableResId: Int
) {
    PAGE_1(StringRes.onboarding_page_1_header, StringRes.onboarding_page_1_subhead, DrawableValues.onboarding_page_1_image),
    PAGE_2(StringRes.onboarding_page_2_header, StringRes.onboarding_page_2_subhead, DrawableValues.onboarding_page_2_image)
}
