package com.albedor.android.girders.core.cache;

import com.google.common.cache.Cache;

/**
 * A cache that can be closed.
 * 
 */
public interface ClosableCache<K, V> extends Cache<K, V>
{

    /**
     * Closes this cache and releases any system resources associated with it.
     */
    void close();

}
