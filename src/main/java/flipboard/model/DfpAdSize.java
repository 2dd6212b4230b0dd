package flipboard.model;

import flipboard.model.ads.AdSize;

/**
 * One size that an ad-network slot accepts.
 */
public class DfpAdSize extends AdSize {
}
