/*
 * Base for read-only caches. Every Cache method except getIfPresent throws
 * UnsupportedOperationException, and getIfPresent is left for subclasses to implement.
 * LocalBundleCache and ExpirableLocalBundleCache extend it, replacing put (and, in
 * LocalBundleCache, invalidate) with no-ops. Any method they leave alone still throws when
 * reached, for example through TwoLevelCache.
 */
package com.albedor.android.girders.core.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheStats;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

/**
 * A void cache. All operations except getIfPresent throw an
 * {@link UnsupportedOperationException}; subclasses override the ones they
 * support.
 */
public abstract class VoidCache<K, V> implements Cache<K, V>
{

    /**
     * TwoLevelCache's loader path calls get on level 2 after a level 2 miss; for subclasses that
     * keep this method, that call ends here.
     */
    @Override
    public V get(final K key, final Callable<? extends V> valueLoader) throws ExecutionException
    {
        throw new UnsupportedOperationException("Should not call get() on this Cache");
    }

    @Override
    public ImmutableMap<K, V> getAllPresent(final Iterable<?> keys)
    {
        throw new UnsupportedOperationException("Should not call getAllPresent() on this Cache");
    }

    @Override
    public void put(final K key, final V value)
    {
        throw new UnsupportedOperationException("Should not call put() on this Cache");
    }

    @Override
    public void putAll(final Map<? extends K, ? extends V> m)
    {
        throw new UnsupportedOperationException("Should not call putAll() on this Cache");
    }

    @Override
    public void invalidate(final Object key)
    {
        throw new UnsupportedOperationException("Should not call invalidate() on this Cache");
    }

    @Override
    public void invalidateAll(final Iterable<?> keys)
    {
        throw new UnsupportedOperationException("Should not call invalidateAll() on this Cache");
    }

    @Override
    public void invalidateAll()
    {
        throw new UnsupportedOperationException("Should not call invalidateAll() on this Cache");
    }

    /**
     * size and stats also throw, so a TwoLevelCache using such a level 2 falls back to its own
     * logged defaults.
     */
    @Override
    public long size()
    {
        throw new UnsupportedOperationException("Should not call size() on this Cache");
    }

    @Override
    public CacheStats stats()
    {
        throw new UnsupportedOperationException("Should not call stats() on this Cache");
    }

    @Override
    public ConcurrentMap<K, V> asMap()
    {
        throw new UnsupportedOperationException("Should not call asMap() on this Cache");
    }

    @Override
    public void cleanUp()
    {
        throw new UnsupportedOperationException("Should not call cleanUp() on this Cache");
    }

}
