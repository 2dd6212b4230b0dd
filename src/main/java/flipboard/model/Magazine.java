/*
 * Plain magazine data with its author. Visibility is true unless the value is exactly "private",
 * so a missing or unknown value counts as visible.
 */
package flipboard.model;

import core.model.BaseModel;

/**
 * A magazine that a user curates. magazineVisibility is "public" or "private".
 */
public class Magazine extends BaseModel {
    public String remoteid;
    public String title;
    public String magazineVisibility;
    public Image image;
    public Author author;

    public static class Author extends BaseModel {
        public String userid;
        public String displayName;
    }

    public boolean isMagazineVisible() {
        return !"private".equals(magazineVisibility);
    }
}
