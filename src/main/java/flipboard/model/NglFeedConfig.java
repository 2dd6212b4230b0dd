package flipboard.model;

import core.model.BaseModel;

/**
 * A section's layout settings for the card feed.
 */
public class NglFeedConfig extends BaseModel {
}
