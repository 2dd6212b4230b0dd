/*
 * Binds a feed item's attribution row: an optional circular avatar with the actor's name, plus a
 * one-line reason text that may carry a small inline icon. bind picks one of two paths. Status
 * items use bindStatusAttribution and get a row that cannot be clicked. All other items use
 * bindAttribution and get a row that opens the item in its layout. Both paths recompute every view
 * on each call, because the holder is reused across items. Both also set authorShown, which
 * callers can read after binding.
 */
package app.feed

import android.content.Context
import android.view.View
import android.widget.TextView

import app.res.R
import app.util.applyColorFilter
import app.util.formatString
import app.util.getAttrColor
import app.util.getColorCompat
import app.util.getDrawableCompat
import app.util.setTextOrHide
import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.FeedItemChecks
import flipboard.util.ImageLoader
import flipboard.util.SectionItemActions
import flipboard.util.TextFormatter

/**
 * Views are looked up once here. useAccentColor only matters while construction sets the colours.
 * hideWhenEmpty only decides whether a suppressed attribution collapses the whole container or
 * leaves it visible but empty.
 */
class AttributionViewHolder(
    private val section: Section,
    itemView: View,
    private val actionHandler: SectionItemActions,
    useAccentColor: Boolean,
    private val hideWhenEmpty: Boolean = false
) {
    private val attributionContainer: View = itemView.findViewById(R.id.package_item_attribution_container)
    private val avatarView: FLMediaView = itemView.findViewById(R.id.package_item_attribution_actor_avatar)
    private val actorNameView: TextView = itemView.findViewById(R.id.package_item_attribution_actor_name)
    private val reasonView: TextView = itemView.findViewById(R.id.package_item_attribution_reason)

    /**
     * True only when the last bind showed both the avatar and a non-blank actor name. Each path
     * through bindAttribution and bindStatusAttribution resets it.
     */
    var authorShown = false
        private set

    private val context = itemView.context
    private val accentColor = itemView.context.getColorCompat(R.color.item_action_accent_fg)
    /**
     * Also used to tint the inline Twitter/YouTube icon in bindStatusAttribution, so the icon
     * matches the reason text.
     */
    private val secondaryColor = if (useAccentColor) accentColor else context.getAttrColor(R.attr.list_item_secondary_text)

    init {
        actorNameView.setTextColor(if (useAccentColor) accentColor else context.getAttrColor(R.attr.list_item_text))
        reasonView.setTextColor(secondaryColor)
    }

    /**
     * Status items get no click action. Every other item opens in its layout when the row is
     * tapped.
     */
    fun bind(item: FeedItem, spansMultipleSections: Boolean) {
        if (item.isStatus()) {
            attributionContainer.setOnClickListener(null)
            // Android's setOnClickListener marks the view clickable even for a null listener, so
            // clickable is cleared afterwards. Otherwise a recycled row would still show touch
            // feedback.
            attributionContainer.isClickable = false
            bindStatusAttribution(item)
        } else {
            attributionContainer.setOnClickListener {
                actionHandler.openItemInLayout(item)
            }
            bindAttribution(item, spansMultipleSections)
        }
    }

    private fun bindAttribution(item: FeedItem, spansMultipleSections: Boolean) {
        // Attribution is suppressed when the item spans several sections, when the section hides
        // attribution, or when the section has any attribution override.
        if (spansMultipleSections || section.hidesItemAttribution() || section.getAttributionOverride() != null) {
            authorShown = false
            if (hideWhenEmpty) {
                attributionContainer.visibility = View.GONE
            }
            avatarView.visibility = View.GONE
            actorNameView.setTextOrHide(null)
            reasonView.setTextOrHide(null)
            // A previous status bind may have left a Twitter/YouTube icon on this recycled view.
            reasonView.setCompoundDrawables(null, null, null, null)
            return
        }

        attributionContainer.visibility = View.VISIBLE

        // Author links are never used in a user section. Elsewhere they are used if the section
        // shows authors or magazine attribution, or hides reason text, or if the item itself has
        // author attribution.
        val authorSectionLink = if (!section.isUserSection()) {
            if (section.showsAuthorWithoutReason() || section.hidesReasonText() || section.showsMagazineAttribution()) {
                item.primaryItem.authorSectionLink
            } else if (FeedItemChecks.hasAuthorAttribution(item)) {
                item.primaryItem.authorSectionLink
            } else {
                null
            }
        } else {
            null
        }

        // The display name wins whenever it is non-null. A blank display name therefore hides the
        // author without falling back to the username; for example, displayName "" with username
        // "x" shows nothing.
        val actorName = authorSectionLink?.authorDisplayName ?: authorSectionLink?.authorUsername
        if (authorSectionLink != null && actorName != null && !actorName.isBlank()) {
            authorShown = true
            avatarView.visibility = View.VISIBLE
            ImageLoader.with(context).circle().placeholder(R.drawable.image_placeholder_avatar).load(authorSectionLink.authorImage).into(avatarView)
            actorNameView.setTextOrHide(actorName)
        } else {
            authorShown = false
            avatarView.visibility = View.GONE
            actorNameView.setTextOrHide(null)
        }

        // The item's own reason takes precedence over the section's default reason.
        val reasonSimple = item.reasonSimple ?: section.getMeta().reasonSimple
        // The branches are checked in order. The first one that matches decides the reason text.
        val reasonText = if (section.showsAuthorWithoutReason() || section.hidesReasonText()) {
            null
        } else if (!authorShown && !section.isUserSection()) {
            // With no author shown, the reason's text is used unless section.matchesSectionLink
            // accepts its first link. A first link of type "topic" formats the text with that
            // link's title; for example, text "%s" with title "Cats" goes through
            // TextFormatter.formatWithTitle.
            if (reasonSimple != null && !section.matchesSectionLink(reasonSimple.sectionLinks?.firstOrNull())) {
                val sectionLink = reasonSimple.sectionLinks?.firstOrNull()
                if (sectionLink != null && sectionLink.type == "topic") {
                    reasonSimple.text?.let {
                        TextFormatter.formatWithTitle(it, sectionLink.title)
                    }
                } else {
                    reasonSimple.text
                }
            } else {
                null
            }
        } else if (FeedItemChecks.isSeedItem(item)) {
            context.getString(R.string.attribution_reason_seed)
        } else if (FeedItemChecks.hasMagazineAttribution(item) || section.isUserSection() || section.showsMagazineAttribution()) {
            // In a user section with no magazine title, this yields null rather than the generic
            // user reason.
            buildMagazineAttribution(item, context, section.isUserSection())
        } else {
            null
        }

        reasonView.setTextOrHide(reasonText)
        reasonView.setCompoundDrawables(null, null, null, null)
    }

    /**
     * Only items whose service is "flipboard" get an author link. Other services never show an
     * avatar or name here.
     */
    private fun bindStatusAttribution(item: FeedItem) {
        attributionContainer.visibility = View.VISIBLE
        val authorSectionLink = if (item.service == "flipboard") {
            item.primaryItem.authorSectionLink
        } else {
            null
        }

        val actorName = authorSectionLink?.authorDisplayName ?: authorSectionLink?.authorUsername
        if (authorSectionLink != null && actorName != null && !actorName.isBlank()) {
            authorShown = true
            avatarView.visibility = View.VISIBLE
            ImageLoader.with(context).circle().placeholder(R.drawable.image_placeholder_avatar).load(authorSectionLink.authorImage).into(avatarView)
            actorNameView.setTextOrHide(actorName)
        } else {
            authorShown = false
            avatarView.visibility = View.GONE
            actorNameView.setTextOrHide(null)
        }

        // Tweet attributions need a non-blank primary author. A plain tweet gives the "liked"
        // text. A retweet also needs the original author's display name; if that is null, the
        // reason is null.
        val reasonText = if (item.primaryItem.isAttributionTweet()) {
            val firstAuthorName = item.primaryItem.authorDisplayName
            if (firstAuthorName == null || firstAuthorName.isBlank()) {
                null
            } else if (!item.primaryItem.isRetweetText()) {
                formatString(context.getString(R.string.liked_tweet_attribution), firstAuthorName)
            } else {
                item.primaryItem.findOriginal().authorDisplayName?.let {
                    formatString(context.getString(R.string.retweet_attribution), firstAuthorName, it)
                }
            }
        } else if (item.primaryItem.isAttributionYouTube()) {
            context.getString(R.string.liked_youtube_video_attribution)
        } else if (authorShown && !section.showsAuthorWithoutReason() && !section.hidesReasonText()) {
            buildMagazineAttribution(item, context, section.isUserSection())
        } else {
            null
        }
        reasonView.setTextOrHide(reasonText)

        // An icon appears only alongside non-blank reason text, and only for tweet or YouTube
        // attributions.
        val drawableResId = if (reasonText.isNullOrBlank()) {
            null
        } else if (item.primaryItem.isAttributionTweet()) {
            R.drawable.ic_inline_twitter
        } else if (item.primaryItem.isAttributionYouTube()) {
            R.drawable.ic_inline_youtube
        } else {
            null
        }

        drawableResId?.let {
            val drawable = context.getDrawableCompat(it)
            applyColorFilter(drawable, secondaryColor)
            val drawableSize = context.resources.getDimensionPixelSize(R.dimen.attribution_inline_drawable_size)
            // Bounds must be set explicitly, because setCompoundDrawables, unlike the
            // intrinsic-bounds variant, uses the drawable's own bounds.
            drawable.setBounds(0, 0, drawableSize, drawableSize)
            reasonView.setCompoundDrawables(drawable, null, null, null)
        } ?: reasonView.setCompoundDrawables(null, null, null, null)
    }

    companion object AttributionText {
        /**
         * A missing or blank magazine title gives null for user sections and the generic user
         * reason otherwise. Any other title is formatted into the magazine reason string.
         */
        private fun buildMagazineAttribution(item: FeedItem, context: Context, isUser: Boolean): String? {
            val magazineName = item.primaryItem.magazineSectionLink?.title
            if (magazineName == null || magazineName.isBlank()) {
                return if (isUser) null else context.getString(R.string.attribution_reason_user)
            }
            return formatString(context.getString(R.string.attribution_reason_magazine), magazineName)
        }
    }
}
