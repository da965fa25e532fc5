package com.albedor.android.girders.core.cache;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.Weigher;
import com.albedor.android.girders.core.network.http.model.Response;

import java.util.concurrent.TimeUnit;

/**
 * Static cache factory
 */
public class CacheFactory
{

    /**
     * Creates a new in memory cache with the default settings<br>
     * <ul>
     * <li>maximum size of 1/8 of the maximum available heap, counting the data of cached responses</li>
     * <li>no expiration</li>
     * </ul>
     */
    public static <K, V> Cache<K, V> newInMemoryCache()
    {
        return CacheBuilder.newBuilder().maximumWeight(Runtime.getRuntime().maxMemory() / 8)
                .weigher(new Weigher<Object, Object>()
                {
                    @Override
                    public int weigh(final Object key, final Object value)
                    {
                        byte[] data = value instanceof Response ? ((Response) value).getResponseData() : null;
                        return data != null ? data.length : 1;
                    }
                }).build();
    }

    /**
     * Creates a new in memory cache with the following restrictions:<br>
     * 
     * @param maximumSize
     *            the maximum number of entries stored in the cache
     * @param minutesToExpire
     *            the amount of minutes after writing before an entry expires. Useful, if the cache is
     *            not evicted programatically and the data is dynamic such as a weather forecast page.
     *            Values of 0 or less mean no expiration.
     * @return a in memory cache
     */
    public static <K, V> Cache<K, V> newInMemoryCache(final long maximumSize, final int minutesToExpire)
    {
        CacheBuilder<Object, Object> cacheBuilder = CacheBuilder.newBuilder()
                .maximumSize(maximumSize);

        if (minutesToExpire > 0)
        {
            cacheBuilder = cacheBuilder.expireAfterWrite(minutesToExpire, TimeUnit.MINUTES);
        }

        return cacheBuilder.build();
    }

    /**
     * Creates two level cache with given level 1 and level 2 cache levels.
     * 
     * @param level1Cache
     *            level 1 cache, the fast access cache,
     * @param level2Cache
     *            level 2 cache, the pre-caching cache. null for none
     * @return A two level cache, taking data from level 1 when present, or level 2 when missing. When
     *         reading not present value from level 2 or from the wrapped cache loader, this value is saved
     *         into Level 1 when reading. When putting value to the twolevel cache, this value is puts to
     *         both levels.
     */
    public static <K, V> TwoLevelCache<K, V> newTwoLevelCache(final Cache<K, V> level1Cache, final Cache<K, V> level2Cache)
    {
        Preconditions.checkNotNull(level1Cache);
        return new TwoLevelCache<K, V>(level1Cache, level2Cache);
    }

}
