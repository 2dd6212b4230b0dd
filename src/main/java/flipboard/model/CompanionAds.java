package flipboard.model;

import core.model.BaseModel;

/**
 * Companion ads sent along with an ad.
 */
public class CompanionAds extends BaseModel {
}
