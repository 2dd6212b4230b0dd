/*
 * Holds a feed item as parsed data and answers questions about it. Kind checks compare the type or
 * service string. getPrimaryItem and findOriginal pick the item that stands for a group or a
 * repost, and getAvailableImage searches the children for an image. The like flag and the
 * commentary live on the item, and setting either one notifies the registered observers. The time
 * commentary was set decides when shouldFetchActivity asks for it again. Transient fields hold
 * runtime-only state.
 */
package flipboard.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import core.model.BaseModel;
import flipboard.model.ads.AdSize;

/**
 * One item of a feed as the server sends it, and as view history stores it. Its JSON uses these
 * field names. type says what it is: "post", "status", "image", "album", "video", "audio",
 * "section", "franchise" or "group" (with items), "follow_discovery", "sectionCover",
 * "storyboard", and the ad kinds "mraid", "mraidAdx", "vast".
 */
public class FeedItem extends BaseModel {
    public String id;
    public String type;
    public String title;
    public String text;
    public String description;
    public String sourceURL;
    public String sourceDomain;
    public String service;
    public String feedType;
    public String remoteid;
    public String socialId;
    public String itemActivityId;
    public String contentQuality;
    /** Seconds since the epoch. */
    public long dateCreated;
    public Image image;
    public Image authorImage;
    public String authorDisplayName;
    public String authorUsername;
    public FeedSectionLink authorSectionLink;
    public FeedSectionLink magazineSectionLink;
    public FeedSectionLink optOutSectionLink;
    public FeedSection section;
    public ReasonSimple reasonSimple;
    public Customizer customizer;
    public ItemRenderHints itemRenderHints;
    public List<FeedItem> items;
    /** The item a status reposts, e.g. the original of a retweet. */
    public FeedItem refersTo;
    public String videoUrl;
    public String audioUrl;
    /** Seconds. */
    public Integer duration;
    public int nsfw;
    public boolean paywall;
    public boolean preselected;
    public boolean isSponsoredStoryboard;
    /**
     * Private so that every change goes through setLiked, which tells observers.
     */
    private boolean isLiked;
    public int itemInsertIndex;
    /**
     * Created lazily by getCommentary; it is replaced only through setCommentary, which also
     * stamps the time.
     */
    private CommentaryResult.Item commentary;
    public String script;
    public boolean isMraidFullBleed;
    public AdSize size;
    public List<DfpAdSize> dfp_ad_sizes;
    public AdMetricValues metric_values;

    /** Set by the ad loader for network ads; never serialized. */
    public transient Object dfpUnifiedNativeAd;
    public transient DfpMediaContent dfpMediaContent;
    /**
     * Milliseconds of the last setCommentary, 0 until then; 0 makes shouldFetchActivity answer
     * true.
     */
    private transient long commentaryTime;
    /**
     * Created on the first addObserver and guarded by this object's lock.
     */
    private transient List<CommentaryChangedObserver> observers;

    public interface CommentaryChangedObserver {
        void onCommentaryChanged(FeedItem item);
    }

    public static class Customizer extends BaseModel {
        public Customizations customizations;
    }

    public static class Customizations extends BaseModel {
        public String title;
        public String text;
    }

    public static class ItemRenderHints extends BaseModel {
        public Boolean prefersNeutralBackgroundColor;
    }

    /**
     * What Ad reads from a network ad's media.
     */
    public interface DfpMediaContent {
        boolean hasVideoContent();

        float getAspectRatio();
    }

    /**
     * The constant comes first in each check, so a null type gives false instead of throwing.
     */
    public boolean isStatus() {
        return "status".equals(type);
    }

    public boolean isStoryBoard() {
        return "storyboard".equals(type);
    }

    public boolean isAlbum() {
        return "album".equals(type);
    }

    public boolean isGroup() {
        // Franchises count as groups, so getPrimaryItem treats both kinds alike.
        return "group".equals(type) || "franchise".equals(type);
    }

    public boolean isVast() {
        return "vast".equals(type);
    }

    public boolean isMraidAd() {
        return "mraid".equals(type);
    }

    public boolean isMraidAdx() {
        return "mraidAdx".equals(type);
    }

    /**
     * These test service, not type: they tell where the item came from.
     */
    public boolean isAttributionTweet() {
        return "twitter".equals(service);
    }

    public boolean isAttributionYouTube() {
        return "youtube".equals(service);
    }

    /** A status that reposts another item. */
    public boolean isRetweetText() {
        return refersTo != null;
    }

    public FeedItem findOriginal() {
        // Follows refersTo to the end of the chain: a repost of a repost yields the innermost
        // item.
        return refersTo != null ? refersTo.findOriginal() : this;
    }

    /** The item that a group stands for: its first child; any other item is its own. */
    public FeedItem getPrimaryItem() {
        // A group whose items list is null or empty stands for itself.
        return isGroup() && items != null && !items.isEmpty() ? items.get(0) : this;
    }

    public List<FeedItem> getItems() {
        return items;
    }

    public int getNsfw() {
        return nsfw;
    }

    public String getImageUrl() {
        return image != null ? image.originalURL : null;
    }

    /** The item's own image, or else the first child image. */
    public Image getAvailableImage() {
        // Searches depth-first. The item's own image wins only if its URL is non-empty. Otherwise
        // the children are tried in order, and each one searches its own children first, so a
        // grandchild under the first child beats the second child's image.
        if (image != null && image.hasValidUrl()) {
            return image;
        }
        if (items != null) {
            for (FeedItem child : items) {
                Image childImage = child.getAvailableImage();
                if (childImage != null) {
                    return childImage;
                }
            }
        }
        // Null when neither this item nor any descendant has an image with a URL.
        return null;
    }

    public boolean canShareUrl() {
        // TextUtils.isEmpty is true for both null and zero length.
        return !TextUtils.isEmpty(sourceURL);
    }

    /** The item that likes go to, or null when it cannot be liked (no social id). */
    public FeedItem getItemForFlipboardLike() {
        // A like on a group goes to its first child, and only when that child has a social id.
        FeedItem primary = getPrimaryItem();
        return primary.socialId != null ? primary : null;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
        notifyCommentaryChanged();
    }

    /** Never null; empty until commentary is fetched. */
    public CommentaryResult.Item getCommentary() {
        if (commentary == null) {
            // Creating the empty item on first read spares callers a null check. It leaves
            // commentaryTime unset, so a fetch is still due.
            commentary = new CommentaryResult.Item();
        }
        return commentary;
    }

    public void setCommentary(CommentaryResult.Item commentary) {
        this.commentary = commentary;
        // Stamping the time here starts the ten-minute window.
        commentaryTime = System.currentTimeMillis();
        notifyCommentaryChanged();
    }

    /** Commentary is fetched again once it is older than ten minutes. */
    public boolean shouldFetchActivity(long now) {
        // 600000 ms is ten minutes. Set at 1,000,000 ms, a check at 1,500,000 gives 500,000 and no
        // fetch. A check at 1,600,000 gives exactly 600,000 and fetches.
        return commentaryTime <= 0L || now - commentaryTime >= 600000L;
    }

    /**
     * Synchronized like removeObserver and the copy in notifyCommentaryChanged, so observers may
     * be added from other threads.
     */
    public synchronized void addObserver(CommentaryChangedObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        // Duplicates are not checked, so an observer added twice is called twice.
        observers.add(observer);
    }

    public synchronized void removeObserver(CommentaryChangedObserver observer) {
        if (observers != null) {
            // Removes one occurrence; an observer that was never added is ignored.
            observers.remove(observer);
        }
    }

    private void notifyCommentaryChanged() {
        List<CommentaryChangedObserver> current;
        synchronized (this) {
            // The list is copied under the lock and walked outside it. A callback may then add or
            // remove observers without disturbing the loop, and no callback runs while the lock is
            // held.
            current = observers == null ? null : new ArrayList<>(observers);
        }
        if (current != null) {
            for (CommentaryChangedObserver observer : current) {
                // Callbacks run on the thread that called setLiked or setCommentary.
                observer.onCommentaryChanged(this);
            }
        }
    }

    public Object getDfpUnifiedNativeAd() {
        return dfpUnifiedNativeAd;
    }

    public DfpMediaContent getDfpMediaContent() {
        return dfpMediaContent;
    }

    public String getScript() {
        return script;
    }

    public AdSize getSize() {
        return size;
    }

    public List<DfpAdSize> getDfp_ad_sizes() {
        return dfp_ad_sizes;
    }

    public AdMetricValues getAdMetricValues() {
        return metric_values;
    }
}
