/*
 * Immutable common part of every valid item kind: id, source item, creation time and service.
 * Kinds copy it through the core constructor. Equality and hashing use only the exact class and
 * the id, so two kinds with one id differ, while two items of one kind with one id are equal.
 */
package flipboard.model;

/**
 * An item checked and converted for display: the kinds (PostItem, SectionLinkItem, VideoItem, ...)
 * hold what each kind shows, and every kind keeps the item it came from (legacyItem). toValidItem
 * makes them. Two valid items are equal when they are of the same kind and have the same id.
 */
public class ValidItem<T> {
    private final String id;
    private final T legacyItem;
    private final Long dateCreated;
    private final String service;

    /**
     * id must be non-null, since equals and hashCode call methods on it; getValidCore builds one
     * only when the item has an id.
     */
    public ValidItem(String id, T legacyItem, Long dateCreated, String service) {
        this.id = id;
        this.legacyItem = legacyItem;
        this.dateCreated = dateCreated;
        this.service = service;
    }

    /** A copy of another item's common part, for a kind built on it. */
    public ValidItem(ValidItem<T> core) {
        this(core.id, core.legacyItem, core.dateCreated, core.service);
    }

    public String getId() {
        return id;
    }

    public T getLegacyItem() {
        return legacyItem;
    }

    /** Seconds since the epoch, or null when unknown. */
    public Long getDateCreated() {
        return dateCreated;
    }

    public String getService() {
        return service;
    }

    @Override
    public boolean equals(Object other) {
        // Compares exact classes rather than using instanceof, so a VideoUrlItem never equals a
        // VideoItem with the same id, even though one extends the other.
        return other != null && other.getClass() == getClass() && id.equals(((ValidItem<?>) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id=" + id + ")";
    }

    public enum Size {
        Undefined, Small, Medium, Large, FullPage
    }
}
