/*
 * Lays out a section's top bar, with a back button at the start edge, a group of action buttons at
 * the end edge, and between them either the section title (as text or a logo image) or a
 * full-width branding button. init inflates the layout and looks up the children once.
 * updateSection decides which children are visible and fills the title, and onMeasure and onLayout
 * then place them, mirroring positions under right-to-left layout. Measuring and layout only read
 * current visibility, so updateSection must run whenever the section changes.
 */
package app.feed

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.res2.ColorRes
import app.res2.DimenValues
import app.res2.IdRes
import app.res2.LayoutRes
import app.util.ColorFilters
import app.util.ResourceUtils
import flipboard.gui.BaseAvatarLayout
import flipboard.gui.BaseAvatarLayout.ViewLayoutHelper
import flipboard.gui.FLMediaView
import flipboard.gui.FollowButton
import flipboard.model.ValidSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.BrandingUtil
import flipboard.util.ImageLoader
import flipboard.util.TextFormatter
import kotlin.math.max
import kotlin.math.min

/**
 * Header bar of a section with back button, title and action buttons.
 */
class SectionHeaderView(context: Context) : BaseAvatarLayout(context) {
    private val headerTitle: TextView
    private val headerTitleImage: FLMediaView
    private val buttonsContainer: View
    val backButton: View
    val flipboardButton: View
    val sectionTitleView: View
    val flipButton: View
    val flipComposeButton: View
    val personalizeButton: View
    val shareButton: View
    val followButton: FollowButton

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        //back button and action buttons are measured first,
        //the flipboard button and the title get the remaining width
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        measureSlot(backButton, widthMeasureSpec, heightMeasureSpec)
        measureSlot(buttonsContainer, widthMeasureSpec, heightMeasureSpec)
        // The back and action widths are passed as widthUsed, so the branding button and the title
        // are measured against what remains: for example, 1080 minus 144 and 288 leaves at most
        // 648 before padding and margins.
        val navSlotWidths = ViewLayoutHelper.measuredWidthOf(backButton) + ViewLayoutHelper.measuredWidthOf(buttonsContainer)
        measureChildWithMargins(flipboardButton, widthMeasureSpec, navSlotWidths, heightMeasureSpec, 0)
        measureChildWithMargins(sectionTitleView, widthMeasureSpec, navSlotWidths, heightMeasureSpec, 0)
        // The view takes exactly the sizes carried by the specs, whatever its children measured.
        setMeasuredDimension(widthSize, heightSize)
    }


    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        //we need to layout:
        //start aligned back button
        //  end aligned action buttons
        //  title, centered unless the action buttons take that space
        val startPadding = getPaddingLeft()
        val topPadding = getPaddingTop()

        val boxStart = startPadding
        val boxEnd = right - left - getPaddingRight()

        val boxTop = topPadding
        val boxBottom = bottom - top - getPaddingBottom()
        val boxWidth = boxEnd - boxStart

        val rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL

        // Under RTL the start edge is the right edge, so the back button's anchor flips sides.
        val backLeft = if (rtl) boxEnd else boxStart
        ViewLayoutHelper.layoutStart(backButton,
            backLeft, boxTop, boxBottom, Gravity.CENTER_VERTICAL, rtl)

        val actionsLeft = if (rtl) boxStart else boxEnd
        // headerLeft is the action anchor offset by what layoutInline returns, and it later bounds
        // where the title anchor may go.
        val headerLeft = actionsLeft + ViewLayoutHelper.layoutInline(buttonsContainer,
            actionsLeft, boxTop, boxBottom, Gravity.CENTER_VERTICAL, rtl)

        // Visibility is set by updateSection; the branding button takes the title's place instead
        // of sharing the row with it.
        if (flipboardButton.visibility == View.VISIBLE) {
            //flipboard button fills the whole box
            ViewLayoutHelper.layoutFull(flipboardButton, boxStart, boxTop, boxEnd, boxBottom)

        } else {
            val titleWidth = ViewLayoutHelper.measuredWidthOf(sectionTitleView)
            // This is the space on each side of a centered title; integer division drops the odd
            // pixel, so a box of 1000 and a title of 401 give 299.
            val padding = (boxWidth - titleWidth) / 2
            val titleLeft = if (rtl) {
                // RTL mirrors the LTR rule: the anchor is padding plus start padding, raised to
                // headerLeft when headerLeft is larger.
                max(headerLeft, padding + startPadding)
            } else {
                // LTR example: with a box from 0 to 1000, a title of 400 and padding of 300, the
                // anchor is 700, and headerLeft is used instead when it is smaller.
                min(headerLeft, boxEnd - padding)
            }

            ViewLayoutHelper.layoutInline(sectionTitleView, titleLeft,
                boxTop, boxBottom, Gravity.CENTER_VERTICAL, rtl)
        }
    }

    fun setNavFrom(from: String) {
        followButton.setFrom(from)
    }

    fun updateSection(section: Section, parentSection: Section?, subsections: List<ValidSectionLink>?, hideActionsAndShowFlipboardButton: Boolean) {
        // The parent section, when given, drives the logo, sharing, compose and follow choices;
        // the child section is still used for the title lookup and the personalize button.
        val s = parentSection ?: section
        // This mode hides the title and the action group but leaves the title text, the logo and
        // the individual buttons as they were.
        if (hideActionsAndShowFlipboardButton) {
            buttonsContainer.visibility = View.GONE
            sectionTitleView.visibility = View.GONE
            flipboardButton.visibility = View.VISIBLE
        } else {
            buttonsContainer.visibility = View.VISIBLE
            sectionTitleView.visibility = View.VISIBLE
            flipboardButton.visibility = View.GONE
            // A dark theme gets the light logo and any other theme the dark one; a missing theme
            // attribute counts as not dark.
            val headerLogo = if (ResourceUtils.getThemeBoolean(context,
                    ColorRes.isDarkTheme, false)) s.getSectionMeta().mastheadLogoLight else s.getSectionMeta().mastheadLogoDark
            if (headerLogo != null && headerLogo.hasValidUrl()) {
                headerTitle.visibility = View.GONE
                headerTitleImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
                ImageLoader.with(headerTitleImage.context).loadImage(headerLogo).fitInside().into(headerTitleImage)
                headerTitleImage.visibility = View.VISIBLE
            } else {
                headerTitle.text = if (parentSection != null && subsections != null) {
                    var title: String? = parentSection.getTitle()
                    var subLinkTitle: String? = null
                    // Uses the first subsection link whose remote id equals this section's.
                    for (subSectionLink in subsections) {
                        if (subSectionLink.remoteId == section.getRemoteId()) {
                            subLinkTitle = subSectionLink.title
                            break
                        }
                    }
                    if (subLinkTitle != null && subLinkTitle != title) {
                        // trimIndent drops the blank first and last lines and the indent, so this
                        // appends ":\n" and the subsection title, turning "News" into
                        // "News:\nTech"; nothing is appended when the two titles match.
                        title += """
                                :
                                $subLinkTitle
                                """.trimIndent()
                    }
                    // Topic formatting runs on the whole combined string when the parent is a
                    // topic.
                    if (parentSection.isTopic()) title?.let { TextFormatter.formatTopicTitle(it) } else title
                } else if (section.isTopic()) section.getTitle()?.let { TextFormatter.formatTopicTitle(it) } else section.getTitle()
                headerTitle.setTextColor(ResourceUtils.getThemeColor(headerTitle.context, ColorRes.textPrimary))
                headerTitle.visibility = View.VISIBLE
                headerTitleImage.visibility = View.GONE
            }
            // Shareable sections show share and flip and hide compose, follow and personalize; the
            // other branch decides those three for the current user.
            if (s.isShareable()) {
                shareButton.visibility = View.VISIBLE
                flipButton.visibility = View.VISIBLE
                flipComposeButton.visibility = View.GONE
                followButton.visibility = View.GONE
                personalizeButton.visibility = View.GONE
            } else {
                shareButton.visibility = View.GONE
                flipButton.visibility = View.GONE
                val user = FlipboardManager.getInstance().getUser()
                flipComposeButton.visibility = if (s.canCompose(user)) View.VISIBLE else View.GONE
                // Following needs both the section's permission for this user and a user who is
                // not anonymous.
                val followable = s.canFollow(user) && !FlipboardManager.getInstance().getUser().isAnonymous()
                    followButton.visibility = if (followable) View.VISIBLE else View.GONE
                if (followable) {
                    // The user's own section with the same remote id is preferred, and s is the
                    // fallback.
                    val followSection = user.findSectionById(s.getRemoteId()) ?: s
                    followButton.setSection(followSection)
                    followButton.setFeedId(followSection.getRemoteId())
                    personalizeButton.visibility = View.GONE
                } else {
                    // Personalize is offered only when follow is not, and it is checked on section
                    // rather than on the parent.
                    val editable = section.isCustomizable() && !section.isCustomizationLocked()
                    personalizeButton.visibility = if (editable) View.VISIBLE else View.GONE
                }
            }
        }
    }

    init {
        val inflater = LayoutInflater.from(getContext())
        inflater.inflate(LayoutRes.package_action_bar, this)
        // The width matches the parent and the height is the fixed action bar dimension.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(DimenValues.action_bar_height))
        setBackgroundColor(ResourceUtils.getThemeColor(context, ColorRes.background))

        // These lookups must follow inflate, which adds the layout's children to this view.
        backButton = findViewById(IdRes.package_action_bar_back_button)
        flipboardButton = findViewById<View>(IdRes.package_action_bar_flipboard_button).apply {
            findViewById<TextView>(
                IdRes.flipboard_button_text).apply {
                text = BrandingUtil.getFlipboardTitle(context)
                setTextColor(ResourceUtils.getThemeColor(context,
                    ColorRes.textPrimary))
            }
        }
        sectionTitleView = findViewById<View>(IdRes.package_action_bar_section_title).apply {
            findViewById<ImageView>(
                IdRes.header_drop_arrow).colorFilter = ColorFilters.forColor(ResourceUtils.getThemeColor(context,
                    ColorRes.textPrimary))
        }
        headerTitle = findViewById(IdRes.header_title)
        headerTitleImage = findViewById(IdRes.header_title_image)
        buttonsContainer = findViewById(IdRes.package_action_bar_buttons_container)
        personalizeButton = findViewById(IdRes.package_action_bar_personalize_button)
        shareButton = findViewById(IdRes.package_action_bar_share_button)
        flipButton = findViewById(IdRes.package_action_bar_flip_button)
        flipComposeButton = findViewById(IdRes.package_action_bar_flip_compose_button)
        followButton = findViewById(IdRes.package_action_bar_follow_button)
    }
}
