/*
 * Plain tile data, which TileGrid fills from a user section for the section view.
 */
package flipboard.model;

import core.model.BaseModel;

/**
 * A section tile of the contents page.
 */
public class TocSection extends BaseModel {
    public String remoteid;
    public String feedType;
    public String title;
    public Image image;
}
