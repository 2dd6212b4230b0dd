package flipboard.model;

import core.model.BaseModel;

/**
 * One size that an ad-network slot accepts.
 */
public class DfpAdSize extends BaseModel {
    public int width;
    public int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
