/*
 * Plain data for a linked section. The conversion code reads remoteid, feedType, title and
 * tileImage from it to build section links.
 */
package flipboard.model;

import core.model.BaseModel;

/**
 * The section an item links to: a magazine, topic, profile or bundle tile.
 */
public class FeedSection extends BaseModel {
    public String remoteid;
    public String feedType;
    public String title;
    public Image tileImage;
    public int itemCount;
}
