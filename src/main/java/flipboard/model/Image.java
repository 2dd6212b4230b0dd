/*
 * Plain image data. hasValidUrl is true only for a non-null, non-empty originalURL, the same test
 * toValidImage applies.
 */
package flipboard.model;

import android.text.TextUtils;

import core.model.BaseModel;

/**
 * An image as the server sends it: its URL, a credit line, and a colour to show behind it.
 */
public class Image extends BaseModel {
    public String originalURL;
    public String attribution;
    public Integer backgroundColorHint;

    public boolean hasValidUrl() {
        return !TextUtils.isEmpty(originalURL);
    }
}
