/*
 * Plain parsed link data. Converting it to a ValidSectionLink requires remoteid, and a missing
 * title or image is replaced by the author's name or picture.
 */
package flipboard.model;

import core.model.BaseModel;

/**
 * A link from an item to a section (its author, its magazine, its opt-out, a reason), as the
 * server sends it. type says which: "author", "magazine", "topic", ...
 */
public class FeedSectionLink extends BaseModel {
    public String remoteid;
    public String type;
    public String feedType;
    public String title;
    public Image image;
    public String authorDisplayName;
    public String authorUsername;
    public Image authorImage;
}
