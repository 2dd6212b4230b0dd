/*
 * A concurrent id-to-item map. register copies a whole map in with putAll, so an entry whose id is
 * already known replaces the older item.
 */
package flipboard.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import flipboard.model.FeedItem;

/** The items the app has shown, by id (and by social id), so a later screen can find them again. */
public class ItemStore extends ConcurrentHashMap<String, FeedItem> {
    public void register(Map<String, FeedItem> items) {
        putAll(items);
    }
}
