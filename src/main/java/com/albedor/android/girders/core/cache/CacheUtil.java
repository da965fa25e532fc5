package com.albedor.android.girders.core.cache;

import com.google.common.cache.Cache;

/**
 * Utility class for caches.
 */
public final class CacheUtil
{

    private CacheUtil()
    {
        // private
    }

    /**
     * Closes a given cache if it is implementing {@link ClosableCache}
     * 
     * @param someCache
     *            any cache. If it implements {@link ClosableCache}, then {@link ClosableCache#close()} will
     *            be called
     */
    public static void tryCloseCache(final Cache someCache)
    {
        if (someCache instanceof ClosableCache)
        {
            ((ClosableCache) someCache).close();
        }
    }

}
