/*
 * Plain data for an extra group in a section's feed, alongside its own items. usageType says what
 * the group holds, renderHints list the ways to draw it, and pageboxHints say where to place it.
 */
package flipboard.model;

import java.util.List;

import core.model.BaseModel;

/**
 * A group of items that a section's feed offers beside its own items, e.g. recommended
 * magazines (usageType "recommended_topic_magazines"), with hints on how and where to show it.
 */
public class SidebarGroup extends BaseModel {
    public String groupId;
    public String usageType;
    public List<RenderHints> renderHints;
    public PageboxHints pageboxHints;
    public List<FeedItem> items;

    public static class RenderHints extends BaseModel {
        /** "pageboxCarousel", "pageboxList", ... */
        public String type;
    }

    public static class PageboxHints extends BaseModel {
        /** The earliest feed position to show the group at. */
        public Integer pageIndex;
    }
}
