/*
 * Shows one view per OnboardingPage entry, in declaration order. instantiateItem builds an
 * OnboardingPageView from the entry at its position, adds it to the container and returns that
 * view as the page key. Because the key is the view itself, isViewFromObject compares by identity
 * and destroyItem removes the key directly.
 */
package flipboard.activities

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import flipboard.gui.OnboardingPageView

internal class OnboardingPagerAdapter : PagerAdapter() {
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return OnboardingPage.values().size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = OnboardingPageView(container.context)
        val onboardingPage = OnboardingPage.values()[position]

        page.headerTextView.setText(onboardingPage.headerTextResId)
        page.subheadTextView.setText(onboardingPage.subheadTextResId)
        page.imageView.setImageResource(onboardingPage.imageDrawableResId)

        container.addView(page)
        return page
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
