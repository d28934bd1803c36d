/*
 * LRU cache of engine resources that sizes entries by their reported size and passes evicted
 * resources back to the engine's recycler.
 */
package app.runtime;

import base.LruCache;

import engine.Engine;
import engine.Resource;

public final class ResourceLruCache extends LruCache {
    /**
     * Stays null until assigned, and until then evicted resources are not recycled.
     */
    public Engine cacheHolder;

    public ResourceLruCache(long cacheSizeBytes) {
        super(cacheSizeBytes);
    }

    @Override
    public final int getItemSize(Object model) {
        Resource resource = (Resource)model;
        // A null entry is counted as 1 rather than 0, so it still takes up room in the budget.
        if (resource == null) return 1;
        return resource.getSize();
    }

    @Override
    public final void onItemEvicted(Object model, Object item) {
        Resource resource = (Resource) item;
        Engine engine = this.cacheHolder;
        if (engine != null && resource != null) {
            // The true flag goes to the engine's recycler along with the evicted resource.
            engine.recycler.recycle(resource, true);
        }
    }
}
