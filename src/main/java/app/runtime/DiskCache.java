/*
 * Disk cache contract: a file per key, writes through a CacheWriter, and clear.
 */
package app.runtime;

import java.io.File;

import key.CacheKey;

import storage.CacheWriter;

public interface DiskCache {
    File getFile(CacheKey key);

    void put(CacheKey key, CacheWriter writer);

    void clear();
}
