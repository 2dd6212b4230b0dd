/*
 * Holds one server feed's metadata, its loaded items and the buses that report loads.
 * SectionFetcher drives the package-private steps: onLoadStarted, then either onLoaded or
 * onLoadFailed. onLoaded keeps new metadata as pendingMeta and swaps it into meta only after the
 * items are posted. Screens read getItems or the itemList snapshots, replay loaded items through
 * getExistingItems, and filter out hidden ids and muted authors. Most getters read meta and fall
 * back to defaults where the server sent nothing.
 */
package flipboard.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.NglFeedConfig;
import flipboard.model.ReasonSimple;
import flipboard.model.SidebarGroup;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * A feed of the content server (a topic, magazine, profile, ...) with its metadata and the items
 * loaded so far. Loading is done by {@link SectionFetcher}; every step of it is posted on
 * {@link #getItemEventBus()}: FetchTriggeredEvent, then with the answer Started, MetadataUpdated,
 * one NewItem per item in order, Finished and Tracked; or Failed.
 */
public class Section {

    /** What happens while a section loads its items. */
    public abstract static class SectionItemEvent {
        /**
         * Tells listeners whether to append to what they show or to replace it.
         */
        private final boolean loadMore;

        SectionItemEvent(boolean loadMore) {
            this.loadMore = loadMore;
        }

        /** True for a next page (load-more), false for a load from the start. */
        public boolean isLoadMore() {
            return loadMore;
        }

        public static class Started extends SectionItemEvent {
            public Started(boolean loadMore) {
                super(loadMore);
            }
        }

        public static class MetadataUpdated extends SectionItemEvent {
            public MetadataUpdated() {
                // Metadata changes only on a load from the start, so this event is never a
                // load-more.
                super(false);
            }
        }

        public static class NewItem extends SectionItemEvent {
            public final FeedItem item;

            public NewItem(FeedItem item, boolean loadMore) {
                super(loadMore);
                this.item = item;
            }
        }

        public static class Finished extends SectionItemEvent {
            public Finished(boolean loadMore) {
                super(loadMore);
            }
        }

        public static class Failed extends SectionItemEvent {
            public final Throwable error;

            public Failed(boolean loadMore, Throwable error) {
                super(loadMore);
                this.error = error;
            }
        }

        /** A load's figures for the feed event report. */
        public static class Tracked extends SectionItemEvent {
            public final FeedEventReporter.Info info;

            public Tracked(FeedEventReporter.Info info) {
                // The load-more flag comes from the figures rather than from a separate parameter.
                super(info.loadMore);
                this.info = info;
            }
        }

        /** A load was asked for (pull-to-refresh, a refresh menu, a sync). */
        public static class FetchTriggeredEvent extends SectionItemEvent {
            public FetchTriggeredEvent(boolean loadMore) {
                super(loadMore);
            }
        }
    }

    /** Section-wide events for any section (a section finished loading). */
    public static class Event {
        public final Section section;

        Event(Section section) {
            this.section = section;
        }

        public static class Loaded extends Event {
            public Loaded(Section section) {
                super(section);
            }
        }
    }

    /**
     * One bus is shared by every section; onLoaded posts Loaded on it after each successful load.
     */
    public static final EventBus<Event> sectionEventsBus = new EventBus<>();

    /** The section's metadata as the content server sends it. */
    public static class Meta {
        /**
         * Gson fills these fields from the server's section JSON. The constructor sets only title,
         * feedType and imageUrl, so the flags stay false and the rest null until a load brings
         * them.
         */
        public String title;
        public String feedType;
        public String imageUrl;
        public String usageType;
        public String magazineTarget;
        public boolean dynamicFeed;
        public boolean followable;
        public boolean shareable;
        public boolean customizable;
        public boolean customizationLocked;
        public boolean staticFeed;
        public boolean singleItem;
        public boolean hidden;
        public boolean topicBoard;
        public boolean userBoard;
        public boolean hideItemAttribution;
        public boolean showAuthorWithoutReason;
        public boolean hideReasonText;
        public boolean showMagazineAttribution;
        public String attributionOverride;
        public ReasonSimple reasonSimple;
        public Image mastheadLogoLight;
        public Image mastheadLogoDark;
        public NglFeedConfig nglFeedConfig;
        public Owner owner;
    }

    /** Who owns the section (a magazine's or profile's user). */
    public static class Owner {
        public String userid;
        public FeedSectionLink profileSectionLink;
    }

    public final String remoteid;
    private final String service;
    /**
     * This is what the getters read. applyPendingUpdate replaces the whole object, so a Meta taken
     * from getMeta goes stale after a load.
     */
    private Meta meta = new Meta();
    /**
     * Holds metadata from a load that hasn't been applied yet. It is non-null from MetadataUpdated
     * until the end of that onLoaded, or until an earlier prepareItems call.
     */
    private Meta pendingMeta;
    /**
     * getItems returns this list as it is, so callers see it change as loads clear it and append
     * to it.
     */
    private final List<FeedItem> items = new ArrayList<>();
    /**
     * Ids added by hideItem; they are kept only in memory on this object.
     */
    private final Set<String> hiddenItemIds = new HashSet<>();
    private final EventBus<SectionItemEvent> itemEventBus = new EventBus<>();
    /**
     * Replays the latest items snapshot to each new subscriber. It emits nothing until the first
     * successful load.
     */
    private final BehaviorSubject<List<FeedItem>> itemList = BehaviorSubject.create();
    /**
     * Cached after the first successful sidebar answer; null until then.
     */
    private List<SidebarGroup> sidebarGroups;
    /**
     * Null means there is no further page, and SectionFetcher then refuses a load-more.
     */
    String nextPageKey;
    /**
     * Set by onLoadStarted and cleared by onLoaded or onLoadFailed. SectionFetcher refuses a new
     * load while it is true.
     */
    boolean loading;
    /**
     * Becomes true after the first successful load and false again in clearItems.
     */
    boolean loadedOnce;
    /** Set when a load changed the metadata, so the feed rebinds what depends on it. */
    public boolean needsAdapterRefresh;

    public Section(String remoteid, String feedType, String title, String service, String imageUrl) {
        this.remoteid = remoteid;
        this.service = service;
        meta.feedType = feedType;
        meta.title = title;
        meta.imageUrl = imageUrl;
    }

    public String getRemoteId() {
        return remoteid;
    }

    /**
     * getSectionId, getId and getFeedId all return the same remoteid as getRemoteId.
     */
    public String getSectionId() {
        return remoteid;
    }

    public String getId() {
        return remoteid;
    }

    public String getFeedId() {
        return remoteid;
    }

    public String getService() {
        return service;
    }

    public String getTitle() {
        return meta.title;
    }

    public String getFeedType() {
        return meta.feedType;
    }

    public String getImageUrl() {
        return meta.imageUrl;
    }

    public String getUsageType() {
        // Falls back to feedType when the server sent no usageType.
        return meta.usageType != null ? meta.usageType : meta.feedType;
    }

    public Meta getMeta() {
        return meta;
    }

    public Meta getSectionMeta() {
        return meta;
    }

    public NglFeedConfig getNglFeedConfig() {
        // A missing config gives a new default object on each call. That object isn't stored in
        // meta, so changes made to it are lost.
        return meta.nglFeedConfig != null ? meta.nglFeedConfig : new NglFeedConfig();
    }

    public Owner getOwner() {
        // Without an owner this returns a fresh Owner with a null userid on each call.
        return meta.owner != null ? meta.owner : new Owner();
    }

    public boolean isMagazine() {
        return "magazine".equals(meta.feedType);
    }

    public boolean isTopic() {
        return "topic".equals(meta.feedType);
    }

    public boolean isUserSection() {
        return "profile".equals(meta.feedType);
    }

    public boolean isTopicBoard() {
        return meta.topicBoard;
    }

    public boolean isUserBoard() {
        return meta.userBoard;
    }

    public boolean isHidden() {
        return meta.hidden;
    }

    /** A feed whose items are set by the app (a synthetic section), not loaded from the server. */
    public boolean isStaticFeed() {
        return meta.staticFeed || "synthetic".equals(meta.feedType);
    }

    public boolean isSingleItemSection() {
        return meta.singleItem;
    }

    public boolean isFollowable() {
        // A section the user owns is never offered for following, whatever the server's flag says.
        return meta.followable && !isOwnedByUser();
    }

    public boolean isFollowed() {
        return FlipboardManager.instance.getUser().isFollowing(this);
    }

    public boolean isShareable() {
        return meta.shareable;
    }

    public boolean isCustomizable() {
        return meta.customizable;
    }

    public boolean isCustomizationLocked() {
        return meta.customizationLocked;
    }

    public boolean isOwnedByUser() {
        String uid = FlipboardManager.instance.getUser().getUid();
        // Returns false when either the owner or the current user's uid is missing, so a user
        // without a uid owns no section.
        return meta.owner != null && uid != null && uid.equals(meta.owner.userid);
    }

    /** Flips can be composed into the user's own magazines. */
    public boolean canCompose(User user) {
        // The section must be a magazine; either owning it or finding it among the user's
        // magazines then allows composing.
        return isMagazine() && (isOwnedByUser() || user.getMagazine(remoteid) != null);
    }

    public boolean canFollow(User user) {
        // The user argument isn't consulted, so the answer is the same as isFollowable's.
        return isFollowable();
    }

    public boolean hidesItemAttribution() {
        return meta.hideItemAttribution;
    }

    public String getAttributionOverride() {
        return meta.attributionOverride;
    }

    public boolean showsAuthorWithoutReason() {
        return meta.showAuthorWithoutReason;
    }

    public boolean hidesReasonText() {
        return meta.hideReasonText;
    }

    public boolean showsMagazineAttribution() {
        return meta.showMagazineAttribution;
    }

    public boolean matchesSectionLink(FeedSectionLink link) {
        // Matches by remoteid only; a null link never matches.
        return link != null && remoteid.equals(link.remoteid);
    }

    public List<FeedItem> getItems() {
        return items;
    }

    public Observable<List<FeedItem>> getItemListObservable() {
        return itemList;
    }

    public EventBus<SectionItemEvent> getItemEventBus() {
        return itemEventBus;
    }

    /** The items already loaded, as the events of a load; a section never loaded starts one. */
    public Observable<SectionItemEvent> getExistingItems() {
        // A section that was never loaded and isn't static starts a load from the start and
        // returns nothing here. Its items then arrive as events on the item bus.
        if (items.isEmpty() && !loadedOnce && !isStaticFeed()) {
            SectionFetcher.fetch(this, true);
            return Observable.empty();
        }
        // The replay is NewItem events with loadMore false, followed by Finished. It has no
        // Started event, and an empty loaded section yields only Finished.
        List<SectionItemEvent> events = new ArrayList<>();
        for (FeedItem item : items) {
            events.add(new SectionItemEvent.NewItem(item, false));
        }
        events.add(new SectionItemEvent.Finished(false));
        return Observable.fromIterable(events);
    }

    /** The groups (recommended magazines, ...) shown beside the feed, loaded once; none when the server fails. */
    public Observable<List<SidebarGroup>> getSidebarGroups() {
        if (sidebarGroups != null) {
            // Cached groups are returned without a request.
            return Observable.just(sidebarGroups);
        }
        // Only a successful answer is cached. On an error an empty list is returned, so the next
        // call asks the server again.
        return FlipboardManager.instance.getRepository().sidebarGroups(remoteid)
                .doOnNext(groups -> sidebarGroups = groups)
                .onErrorReturnItem(Collections.emptyList());
    }

    public boolean isItemHidden(FeedItem item) {
        // Items without an id are never hidden.
        return item.id != null && hiddenItemIds.contains(item.id);
    }

    /** Hidden items and items by authors the user muted are left out of feeds. */
    public boolean isItemFiltered(FeedItem item) {
        List<String> muted = FlipboardManager.instance.getUser().state.mutedAuthors;
        // The muted list is checked against both the author's username and display name; a null
        // list mutes nobody.
        return isItemHidden(item) || (muted != null && (muted.contains(item.authorUsername) || muted.contains(item.authorDisplayName)));
    }

    /** Hides an item the user removed from this section. */
    public void hideItem(FeedItem item) {
        // An item without an id can't be hidden. Hiding the same item twice changes nothing,
        // because the set ignores duplicates.
        if (item.id != null) hiddenItemIds.add(item.id);
    }

    public boolean getHasPendingUpdate() {
        return pendingMeta != null;
    }

    public void applyPendingUpdate() {
        // Does nothing when there is no pending metadata, so a second call is harmless.
        if (pendingMeta != null) {
            meta = pendingMeta;
            pendingMeta = null;
        }
    }

    /** Brings the latest loaded metadata in before the items are read. */
    public void prepareItems() {
        applyPendingUpdate();
    }

    void clearItems() {
        // Also resets paging, so a load-more is refused until a load from the start brings a page
        // key, and getExistingItems will start a fresh load.
        items.clear();
        nextPageKey = null;
        loadedOnce = false;
    }

    // The steps of a load, called by SectionFetcher on the main thread. Started comes with the
    // answer, so a failed load leaves what is shown in place.

    void onLoadStarted(boolean loadMore) {
        // loading is set first, so a second fetch during the request is refused.
        loading = true;
        itemEventBus.post(new SectionItemEvent.FetchTriggeredEvent(loadMore));
    }

    void onLoaded(Meta newMeta, List<FeedItem> page, String pageKey, boolean loadMore, long startedAt) {
        itemEventBus.post(new SectionItemEvent.Started(loadMore));
        // Metadata in a load-more answer is ignored; only a load from the start updates it.
        if (newMeta != null && !loadMore) {
            // A missing title, type or image keeps the current value, so a sparse answer doesn't
            // blank the header.
            if (newMeta.title == null) newMeta.title = meta.title;
            if (newMeta.feedType == null) newMeta.feedType = meta.feedType;
            if (newMeta.imageUrl == null) newMeta.imageUrl = meta.imageUrl;
            pendingMeta = newMeta;
            // True only if an earlier load had finished. For example, the first load sets false
            // and a later refresh sets true.
            needsAdapterRefresh = loadedOnce;
            itemEventBus.post(new SectionItemEvent.MetadataUpdated());
        }
        if (!loadMore) {
            // A load from the start replaces the items, and they are cleared only now that the
            // answer has arrived.
            items.clear();
        }
        // A null page counts as no items, and the load still finishes normally.
        List<FeedItem> added = page != null ? page : Collections.emptyList();
        for (FeedItem item : added) {
            items.add(item);
            itemEventBus.post(new SectionItemEvent.NewItem(item, loadMore));
        }
        // A null key from the server ends paging.
        nextPageKey = pageKey;
        loading = false;
        loadedOnce = true;
        // Pending metadata is swapped in only after the items are posted. During MetadataUpdated
        // and NewItem, listeners still read the old meta unless they call prepareItems.
        applyPendingUpdate();
        // Emits a copy, so later clears and appends don't alter what subscribers hold.
        itemList.onNext(new ArrayList<>(items));
        itemEventBus.post(new SectionItemEvent.Finished(loadMore));
        // Reports the size of this page and the milliseconds since the fetch began. For example,
        // 20 items after 350 ms gives Info(20, 350, loadMore).
        itemEventBus.post(new SectionItemEvent.Tracked(new FeedEventReporter.Info(added.size(), System.currentTimeMillis() - startedAt, loadMore)));
        sectionEventsBus.post(new Event.Loaded(this));
    }

    void onLoadFailed(Throwable error, boolean loadMore) {
        // Items, metadata and page key stay as they were, so the screen keeps what it shows and a
        // retry can start.
        loading = false;
        itemEventBus.post(new SectionItemEvent.Failed(loadMore, error));
    }

    @Override
    public String toString() {
        return "Section[" + remoteid + "]";
    }
}
