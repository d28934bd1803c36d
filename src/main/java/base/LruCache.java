/*
 * put replaces any entry for the key, adds the new item's size and trims, calling onItemEvicted
 * for each item pushed out. getItemSize is asked on insert and again on removal, so it must give
 * the same size for an item each time to keep currentSize right.
 */
package base;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Least recently used cache bounded by the summed getItemSize of its items. */
public abstract class LruCache {
    /**
     * Access order: get and put move an entry to the end, so iteration starts at the least
     * recently used entry.
     */
    private final LinkedHashMap<Object, Object> cache = new LinkedHashMap<>(100, 0.75f, true);
    private final long maxSize;
    private long currentSize;

    public LruCache(long maxSize) {
        this.maxSize = maxSize;
    }

    public abstract int getItemSize(Object item);

    public abstract void onItemEvicted(Object key, Object item);

    public synchronized long getCurrentSize() {
        return currentSize;
    }

    public synchronized Object get(Object key) {
        return cache.get(key);
    }

    public synchronized Object put(Object key, Object item) {
        Object old = remove(key);
        // The replaced item counts as evicted unless the same object is put back.
        if (old != null && old != item) onItemEvicted(key, old);
        cache.put(key, item);
        currentSize += getItemSize(item);
        // e.g. maxSize 10 holding sizes 4 and 5: putting 3 makes 12 and evicts the 4; an item
        // larger than maxSize is itself evicted.
        trimToSize(maxSize);
        return old;
    }

    public synchronized Object remove(Object key) {
        // remove does not call onItemEvicted.
        if (!cache.containsKey(key)) return null;
        Object item = cache.remove(key);
        currentSize -= getItemSize(item);
        return item;
    }

    public synchronized void trimToSize(long size) {
        Iterator<Map.Entry<Object, Object>> it = cache.entrySet().iterator();
        // trimToSize(0) empties the cache.
        while (currentSize > size) {
            Map.Entry<Object, Object> eldest = it.next();
            it.remove();
            currentSize -= getItemSize(eldest.getValue());
            onItemEvicted(eldest.getKey(), eldest.getValue());
        }
    }
}
