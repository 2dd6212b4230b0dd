/*
 * Holds the user's server profile, stored as JSON in the app preferences, and maps its
 * followed-section entries onto the shared Section objects of the SectionStore. update copies
 * every field from a server answer, rebuilds the cached followed list, posts a removal or follow
 * event for each section that left or joined it, and saves. follow adds one section with the same
 * event and save. Lookups by id go through the lazily built list.
 */
package flipboard.service;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import core.json.JsonSerializationWrapper;
import flipboard.model.Magazine;

/**
 * The signed-in (or anonymous) user as the content server describes them: accounts, the sections
 * they follow, their magazines and mutes. Changes to the followed sections are posted on
 * {@link #getEventBus()}.
 */
public class User {
    private static final String PREF_KEY = "user_state";

    /** One followed section as the server lists it. */
    public static class SectionEntry {
        public String remoteid;
        public String title;
        public String feedType;
        public String service;
        public String imageUrl;
    }

    public static class State {
        public List<String> mutedAuthors = new ArrayList<>();

        public int getMuteCount() {
            // A null list counts as zero mutes.
            return mutedAuthors == null ? 0 : mutedAuthors.size();
        }
    }

    public static class StateCopy {
        public final State state;

        StateCopy(State state) {
            this.state = state;
        }
    }

    public static class SectionEvent {
        public final Section section;

        SectionEvent(Section section) {
            this.section = section;
        }
    }

    /** A section changed for the user; update is Boolean.TRUE when they started following it. */
    public static class SectionChanged extends SectionEvent {
        public final Object update;

        public SectionChanged(Section section, Object update) {
            super(section);
            this.update = update;
        }
    }

    public static class SectionRemoved extends SectionEvent {
        public SectionRemoved(Section section) {
            super(section);
        }
    }

    public String uid;
    public String username;
    public boolean anonymous = true;
    public List<Account> accounts = new ArrayList<>();
    /**
     * The server's entries, in order. followed is built from them, so the two must change
     * together.
     */
    private List<SectionEntry> sections = new ArrayList<>();
    public List<Magazine> magazines = new ArrayList<>();
    public State state = new State();
    public Map<String, Object> notificationSettings;

    private transient EventBus<SectionEvent> eventBus;
    /**
     * Cache of the Sections built from sections; null means the next getSections rebuilds it,
     * which update forces.
     */
    private transient List<Section> followed;
    private transient Object pendingState;
    /**
     * The time from which isPendingStateExpired reports true; it is Long.MAX_VALUE when no time
     * was given.
     */
    private transient long pendingStateExpiry;

    static User anonymous() {
        return new User();
    }

    static User load(SharedPreferences prefs) {
        String json = prefs.getString(PREF_KEY, null);
        // No stored JSON, or JSON that reads as null, gives a new anonymous user.
        User user = json == null ? null : JsonSerializationWrapper.fromJson(json, User.class);
        return user == null ? anonymous() : user;
    }

    void save(SharedPreferences prefs) {
        prefs.edit().putString(PREF_KEY, JsonSerializationWrapper.toJson(this)).apply();
    }

    /** Takes the server's answer for this user (sections, magazines, mutes) and keeps it. */
    public void update(User fresh) {
        uid = fresh.uid;
        username = fresh.username;
        anonymous = fresh.anonymous;
        // Null lists and a null state from the server become empty ones, so callers can iterate
        // without null checks; notificationSettings may stay null.
        accounts = fresh.accounts != null ? fresh.accounts : new ArrayList<>();
        sections = fresh.sections != null ? fresh.sections : new ArrayList<>();
        magazines = fresh.magazines != null ? fresh.magazines : new ArrayList<>();
        state = fresh.state != null ? fresh.state : new State();
        notificationSettings = fresh.notificationSettings;
        // Example: followed was [A, B] and the new entries give [B, C]. A gets SectionRemoved, C
        // gets SectionChanged with TRUE, and B gets nothing. contains finds B because the store
        // returns the same Section object for an id.
        List<Section> before = getSections();
        followed = null;
        List<Section> after = getSections();
        for (Section section : before) {
            if (!after.contains(section)) getEventBus().post(new SectionRemoved(section));
        }
        for (Section section : after) {
            if (!before.contains(section)) getEventBus().post(new SectionChanged(section, Boolean.TRUE));
        }
        save(AppPreferences.preferences);
    }

    public EventBus<SectionEvent> getEventBus() {
        if (eventBus == null) eventBus = new EventBus<>();
        return eventBus;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /** The sections the user follows, in the server's order. */
    public synchronized List<Section> getSections() {
        // Built once with follow set to false, so reading never follows anything. Later calls
        // return this same mutable list, which follow appends to.
        if (followed == null) {
            followed = new ArrayList<>();
            SectionStore store = FlipboardManager.instance.getSectionStore();
            for (SectionEntry entry : sections) {
                followed.add(store.getOrCreateSection(entry.remoteid, entry.feedType, entry.title, entry.service, entry.imageUrl, false));
            }
        }
        return followed;
    }

    /** Starts following a section; the event bus tells the screens. */
    synchronized void follow(Section section) {
        List<Section> list = getSections();
        // A section that is already followed is ignored: there is no entry, no event and no save.
        if (!list.contains(section)) {
            SectionEntry entry = new SectionEntry();
            entry.remoteid = section.getRemoteId();
            entry.title = section.getTitle();
            entry.feedType = section.getFeedType();
            // Entries and list grow together, so a rebuild keeps the same order; the new entry
            // stores only id, title and feed type.
            sections.add(entry);
            list.add(section);
            getEventBus().post(new SectionChanged(section, Boolean.TRUE));
            save(AppPreferences.preferences);
        }
    }

    public boolean isFollowing(Section section) {
        // Matches by remote id, so a different Section object with the same id also counts as
        // followed.
        return findSectionById(section.getRemoteId()) != null;
    }

    /** The user's own instance of a followed section, or null. */
    public Section findSectionById(String id) {
        for (Section section : getSections()) {
            if (section.getRemoteId().equals(id)) return section;
        }
        return null;
    }

    /** A followed section, else any section the app knows under that id. */
    public Section getSection(String id) {
        Section section = findSectionById(id);
        return section != null ? section : FlipboardManager.instance.getSectionStore().getSectionByRemoteid(id);
    }

    public List<Magazine> getMagazines() {
        return magazines;
    }

    public Magazine getMagazine(String remoteId) {
        // A null id finds nothing, rather than matching a magazine that has no id.
        if (remoteId == null) return null;
        for (Magazine magazine : magazines) {
            if (remoteId.equals(magazine.remoteid)) return magazine;
        }
        return null;
    }

    public Account getAccount(String service) {
        for (Account account : accounts) {
            if (service.equals(account.getService())) return account;
        }
        return null;
    }

    public Map<String, Object> getNotificationSettings() {
        return notificationSettings;
    }

    public StateCopy getStateCopy() {
        // The copy gets its own list, so adding or removing mutes on it leaves the user's state
        // unchanged; the author strings are shared.
        State copy = new State();
        copy.mutedAuthors = new ArrayList<>(state.mutedAuthors);
        return new StateCopy(copy);
    }

    /** A value that holds until the given time, such as a prompt waiting to be shown. */
    public void setPendingState(Object value, long expiresAt) {
        pendingState = value;
        pendingStateExpiry = expiresAt;
    }

    public void setPendingState(Object value) {
        // With no time given the value does not expire, since now >= Long.MAX_VALUE holds only at
        // that exact value.
        setPendingState(value, Long.MAX_VALUE);
    }

    public Object getPendingState() {
        // Returns the value even after it has expired; callers check isPendingStateExpired
        // themselves.
        return pendingState;
    }

    public boolean isPendingStateExpired(long now) {
        // Example: with expiresAt 1000 this is false at 999 and true from 1000 on. With no value
        // set it is always false.
        return pendingState != null && now >= pendingStateExpiry;
    }
}
