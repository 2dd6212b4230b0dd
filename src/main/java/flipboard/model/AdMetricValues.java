package flipboard.model;

import core.model.BaseModel;

/**
 * Metric values that an ad reports with its events.
 */
public class AdMetricValues extends BaseModel {
}
