/*
 * Drives a real story card and a snap helper under Robolectric and checks what the feed shows. The
 * card helper builds one PostItemViewHolder inside a FrameLayout and returns a function. That
 * function parses a JSON fragment into a FeedItem, binds it and hands back the item view, so tests
 * read attribution and action-bar text straight off the views. Section metadata comes from the
 * shared section store, so a flag set on a section's meta changes the next bind of a card for that
 * section id. The last test loads a section from the test server and follows its hidden and muted
 * rows.
 */
package app.feed

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.R
import app.res2.IdRes
import core.json.JsonSerializationWrapper
import flipboard.activities.FlipboardActivity
import flipboard.activities.SectionActivity
import flipboard.model.FeedItem
import flipboard.model.toValidItem
import flipboard.service.FlipboardManager
import flipboard.testing.*
import flipboard.util.SectionItemActions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class FeedCardRulesTest {
    /**
     * Created on first use, so each test gets one activity, and every card, list and section view
     * in that test attaches to it.
     */
    private val activity by lazy { Robolectric.buildActivity(FlipboardActivity::class.java).setup().get() }
    /**
     * These are bare JSON fields rather than whole objects, so they can be spliced into an item
     * with commas: ana supplies the author and mag the magazine the item was added to.
     */
    private val ana = """"authorSectionLink":{"authorDisplayName":"Ana"}"""
    private val mag = """"magazineSectionLink":{"title":"Reads"}"""
    /**
     * The attribution test relies on getting the same section back for the same id, so meta it
     * edits later is the meta the card reads.
     */
    private fun section(id: String, type: String = "topic") = FlipboardManager.instance.sectionStore.getOrCreateSection(id, type, "T", null, null, false)

    /** A story card on screen as the feed makes it; binds items given as JSON fields. */
    private fun card(id: String, type: String = "topic"): (String) -> View {
        val section = section(id, type)
        // setContentView attaches the parent to the window, which isShown in seen needs before it
        // can return true.
        val parent = FrameLayout(activity).also { activity.setContentView(it) }
        val holder = PostItemViewHolder(section, parent, SectionItemActions(activity, section, null, null, null, parent, null, "test"))
        parent.addView(holder.itemView)
        // Each fragment is wrapped in braces with the fixed id "i"; a null from fromJson or
        // toValidItem fails the test at the !!.
        return { json ->
            val item = JsonSerializationWrapper.fromJson("""{"id":"i",$json}""", FeedItem::class.java)!!.toValidItem()!!
            // The same holder is rebound for every case, always with the ITEM_POST_MEDIUM kind.
            holder.bind(ItemViewModel(CardType.Kind.Value.ITEM_POST_MEDIUM, item, false), section)
            holder.itemView
        }
    }

    /**
     * Returns null for a view that is not shown, so a hidden attribution line reads as null rather
     * than as its stale text.
     */
    private fun View.seen(id: Int) = findViewById<TextView>(id).takeIf { it.isShown }?.text?.toString()
    /**
     * The pair is (actor name, reason), each null when that line is hidden.
     */
    private fun View.attribution() = seen(R.id.package_item_attribution_actor_name) to seen(R.id.package_item_attribution_reason)
    /**
     * True when the reason line has a left drawable; compoundDrawables lists left, top, right,
     * bottom, so index 0 is the left slot.
     */
    private fun View.icon() = findViewById<TextView>(R.id.package_item_attribution_reason).compoundDrawables[0] != null

    @Test
    fun attributionFollowsItemKindAndSection() {
        val show = card("rules")
        // Prepends the post type to the given fields and returns the card's attribution pair.
        val post = { json: String -> show(""""type":"post",$json""").attribution() }
        // link becomes the remoteid of the reason's only topic link; the next two checks show it
        // only when it differs from the card's section id "rules".
        val reason = { link: String -> """"reasonSimple":{"text":"On Tech","sectionLinks":[{"type":"topic","title":"Tech","remoteid":"$link"}]}""" }
        // An author plus a magazine gives the actor name and an "Added to" reason naming the
        // magazine.
        assertEquals("Ana" to "Added to Reads", post("$ana,$mag"))
        // The shown reason is built from the link title "Tech" as a hashtag, not from the text
        // field "On Tech".
        assertEquals(null to "On #Tech", post(reason("tech")))
        assertEquals(null to null, post(reason("rules"))) // the section's own reason
        // A seed feedType swaps the magazine reason for a recommendation but keeps the author.
        assertEquals("Ana" to "Recommended for you", post(""""feedType":"seed",$ana,$mag"""))
        val tweet = """"type":"status","service":"twitter","authorDisplayName":"Kim",$ana"""
        // A tweet drops the section-link author and names its own author in a liked reason, and
        // the reason line carries an icon.
        assertEquals((null to "Liked by Kim") to true, show(tweet).let { it.attribution() to it.icon() })
        // refersTo turns the reason into a repost naming both authors.
        assertEquals(null to "Kim reposted Lee", show("""$tweet,"refersTo":{"authorDisplayName":"Lee"}""").attribution())
        assertEquals(null to "Liked video", show(""""type":"status","service":"youtube"""").attribution())
        // A status from the app's own service is treated like a post: author and magazine are
        // shown, and there is no icon.
        val own = show(""""type":"status","service":"flipboard",$ana,$mag""")
        assertEquals(("Ana" to "Added to Reads") to false, own.attribution() to own.icon())
        // Flags flipped on this meta apply to the card bound above, because both come from the
        // same section.
        val meta = section("rules").meta
        meta.showMagazineAttribution = true
        // With showMagazineAttribution on and no magazine link, the reason falls back to a generic
        // reader line.
        assertEquals("Ana" to "Added by a reader", post(ana))
        // hideItemAttribution hides both lines, even when an author and a magazine are given.
        meta.hideItemAttribution = true
        assertEquals(null to null, post("$ana,$mag"))
        // A profile's cards name the magazine, never the author.
        assertEquals(null to "Added to Reads", card("ana", "profile")(""""type":"post",$ana,$mag""").attribution())
    }

    @Test
    fun actionBarShowsWhatTheItemAllows() {
        val show = card("actions")
        // Lists the visibility of share, like, flip and overflow, then the timestamp text, which
        // is null when hidden.
        fun View.shown() = listOf(R.id.package_item_action_bar_share, R.id.package_item_action_bar_like, R.id.package_item_action_bar_flip,
            R.id.package_item_action_bar_overflow).map { findViewById<View>(it).isShown } + seen(R.id.package_item_action_bar_timestamp)
        // A source URL and a social id enable share, like and flip; dateCreated is in seconds, 300
        // before now, which gives "5 minutes ago".
        assertEquals(listOf(true, true, true, true, "5 minutes ago"), show(""""type":"post","sourceURL":"http://a","socialId":"s","dateCreated":${System.currentTimeMillis() / 1000 - 300}""").shown())
        // A bare post keeps only overflow, and the timestamp view stays shown but empty.
        assertEquals(listOf(false, false, false, true, ""), show(""""type":"post"""").shown())
    }

    @Test
    fun snapPicksTheFullPageNearestTheMiddle() {
        // Row heights in pixels, so the rows start at 0, 100, 300, 400, 800, 900 and 1500.
        val heights = listOf(100, 200, 100, 400, 100, 600, 100)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        // -1 is MATCH_PARENT for the width; the list is 400 tall, so its middle is at 200.
        activity.setContentView(FrameLayout(activity).apply { addView(list, ViewGroup.LayoutParams(-1, 400)) })
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 7
            override fun getItemViewType(position: Int) = position
            // The view type equals the position, so each holder takes its height from heights by
            // row, through minimumHeight on an empty View.
            override fun onCreateViewHolder(parent: ViewGroup, type: Int) = object : RecyclerView.ViewHolder(View(activity).apply { minimumHeight = heights[type] }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        val lm = list.layoutManager!!
        // Only positions 0, 2, 3 and 4 pass the predicate, so rows 1, 5 and 6 are never picked.
        val helper = CenterSnapHelper { lm.getItemViewType(it) in setOf(0, 2, 3, 4) }
        helper.attachToRecyclerView(list)
        // idle runs the pending layout, so the rows have positions before the first pick.
        val looper = shadowOf(Looper.getMainLooper()).apply { idle() }
        // Gives the adapter position of the view the helper would snap to, or null when it finds
        // none.
        fun pick() = helper.findSnapView(lm)?.let { list.getChildAdapterPosition(it) }
        // Full pages 0 and 2 tie at 150 from the middle (200): the first wins.
        assertEquals(0, pick())
        // A stopped scroll centres the nearest full page: row 2 (centre 340), not row 0 (40).
        list.smoothScrollBy(0, 10)
        // Two seconds of main-looper time let the smooth scroll and the snap's follow-up scroll
        // finish.
        looper.idleFor(Duration.ofSeconds(2))
        // Row 2 is 100 tall, so centred in the 400-pixel list its top is 200 - 50 = 150.
        assertEquals(200 - 50, lm.findViewByPosition(2)!!.top)
        list.scrollBy(0, 800) // only row 5 on screen
        // At offset 950 row 5 (900 to 1500) fills the screen, and since it fails the predicate no
        // candidate is left.
        assertEquals(null, pick())
    }

    @Test
    fun hiddenAndMutedStoriesBecomeHiddenRows() {
        val id = "auth/flipboard/topic/test"
        // The six stories have authors u-1 to u-6, which the mute step below matches on.
        val items = (1..6).joinToString(",") { """{"id":"t-$it","type":"post","title":"S$it","authorUsername":"u-$it"}""" }
        // pageSize 3 makes the server hand out three of the six stories per page, so the first
        // page holds t-1 to t-3.
        TestServer.file("sections/$id.json").writeText("""{"section":{"feedType":"topic"},"pageSize":3,"items":[$items]}""")
        val feed = Robolectric.buildActivity(SectionActivity::class.java, SectionActivity.createIntent(activity, id, "test")).setup().visible().get()
        val list = feed.findViewById<RecyclerView>(IdRes.recycler_view)
        val adapter = list.adapter as CardType
        // Collects the titles of item rows only; HiddenItem rows and other kinds drop out in
        // mapNotNull.
        val titles = { adapter.items.mapNotNull { (it as? ItemViewModel<*>)?.item?.legacyItem?.title } }
        waitUntil { titles().size == 3 }
        // hideItem needs only the id, so a bare FeedItem is enough; t-5 is not loaded yet at this
        // point.
        listOf("t-1", "t-5").forEach { section(id).hideItem(FeedItem().apply { this.id = it }) }
        // Muting changes only user state; the adapter call after it makes rows that are already
        // loaded be checked again.
        FlipboardManager.instance.user.state.mutedAuthors.addAll(listOf("u-2", "u-4"))
        adapter.notifyMutedSourcesChanged()
        // t-1 (hidden) and t-2 (author u-2 muted) become HiddenItem rows at positions 0 and 1,
        // while t-3 stays a story.
        assertEquals(listOf(0, 1), adapter.items.mapNotNull { (it as? HiddenItem)?.position })
        // Both placeholders must be drawn, not just present in the adapter.
        waitUntil { feed.shownTexts().count { it == "This story is hidden" } == 2 }
        // The next page leaves out hidden 5 and muted 4.
        list.scrollBy(0, 5000)
        // S1 and S2 are missing because their rows are now HiddenItem rows.
        waitUntil { titles() == listOf("S3", "S6") }
    }
}
