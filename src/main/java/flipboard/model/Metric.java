/*
 * Plain data; value is a display string, not a number.
 */
package flipboard.model;

import core.model.BaseModel;

/**
 * One count on a profile or magazine, e.g. type "follower" with value "1.2K".
 */
public class Metric extends BaseModel {
    public String type;
    public String displayName;
    public String value;
}
