/*
 * Plain width and height, also exposed through getters. DfpAdSize extends it.
 */
package flipboard.model.ads;

import core.model.BaseModel;

/**
 * The size of an MRAID ad, in dp.
 */
public class AdSize extends BaseModel {
    public int width;
    public int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
