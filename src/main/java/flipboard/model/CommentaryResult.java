/*
 * Plain parsed data: each Item pairs an id with the Metric counts for it.
 */
package flipboard.model;

import java.util.List;

import core.model.BaseModel;

/**
 * The social activity of items, one Item per requested activity id.
 */
public class CommentaryResult extends BaseModel {
    public List<Item> items;

    public static class Item extends BaseModel {
        public String id;
        public List<Metric> profileMetrics;
    }
}
