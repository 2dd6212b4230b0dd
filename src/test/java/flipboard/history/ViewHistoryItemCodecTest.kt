/*
 * Checks that the view history codec turns feed item JSON into the right ValidItem kind. It also
 * checks that serializing the item and decoding it again gives back an equal item with the same
 * shown fields. The shown helper lists the fields a history row would use for each kind.
 */
package flipboard.history

import flipboard.model.FeedItem
import flipboard.model.PostItem
import flipboard.model.SectionLinkItem
import flipboard.model.ValidImage
import flipboard.model.ValidSectionLink
import flipboard.model.ValidItem
import flipboard.model.VideoUrlItem
import org.junit.Assert.assertEquals
import org.junit.Test

class ViewHistoryItemCodecTest {
    private val codec = ViewHistoryItemCodec()

    /** What a history row shows of each kind. */
    private fun shown(item: ValidItem<FeedItem>): List<Any?> = when (item) {
        is PostItem -> listOf(item.title, item.images, item.authorSectionLink)
        is SectionLinkItem -> listOf(item.title, item.image, item.sectionLink)
        is VideoUrlItem -> listOf(item.title, item.image, item.videoUrl, item.duration)
        else -> listOf(item)
    }

    /** Each kind the history keeps: feed JSON -> FeedItem -> its ValidItem kind -> JSON -> the same item again. */
    @Test
    fun feedItemJsonBecomesItsKindAndGoesBackToJson() {
        // An image with attribution, reused by the post and the video cases.
        val image = """"image": {"originalURL": "http://host/a.jpg", "attribution": "Photo: X"}"""
        // An author link without feedType, which decodes with a null type.
        val author = """"authorSectionLink": {"remoteid": "flipboard/user%2F1", "title": "Ann"}"""
        val cases = listOf(
            """{"id": "p1", "type": "post", "title": "Post", "sourceURL": "http://host/p1", $author, $image}""" to PostItem::class,
            """{"id": "s1", "type": "status", "text": "Status", "dateCreated": 1700000000}""" to PostItem::class,
            """{"id": "l1", "type": "section", "section": {"remoteid": "flipboard/topic%2Ftech", "feedType": "topic",
                "title": "Tech", "tileImage": {"originalURL": "http://host/t.jpg"}}}""" to SectionLinkItem::class,
            """{"id": "v1", "type": "video", "title": "Clip", "videoUrl": "http://host/v.mp4", "duration": 95, $image}""" to VideoUrlItem::class)
        // Expected shown fields in the order of the cases. The status has no title, so it shows a
        // null title, an empty image list and no author.
        val shownFromJson = listOf(
            listOf("Post", listOf(ValidImage("http://host/a.jpg", "Photo: X")), ValidSectionLink("flipboard/user%2F1", null, "Ann")),
            listOf(null, emptyList<Any>(), null),
            listOf("Tech", ValidImage("http://host/t.jpg"), ValidSectionLink("flipboard/topic%2Ftech", "topic", "Tech", ValidImage("http://host/t.jpg"))),
            listOf("Clip", ValidImage("http://host/a.jpg", "Photo: X"), "http://host/v.mp4", 95))
        for ((i, case) in cases.withIndex()) {
            val (json, kind) = case
            val item = codec.deserialize(json)
            // The JSON is the failure message, naming the case that gave the wrong kind.
            assertEquals(json, kind, item::class)
            assertEquals(shownFromJson[i], shown(item))
            val stored = codec.serialize(item)
            val back = codec.deserialize(stored)
            assertEquals(item, back)
            assertEquals(kind, back::class)
            // Serializing the decoded copy again must give the very same string, so stored rows
            // stay stable.
            assertEquals(stored, codec.serialize(back))
            assertEquals(shown(item), shown(back))
        }
    }
}
