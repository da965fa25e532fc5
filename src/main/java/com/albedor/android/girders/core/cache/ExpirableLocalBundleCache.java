package com.albedor.android.girders.core.cache;

/**
 * Like {@link LocalBundleCache}, but has an {@link ExpirableResource} as value.
 */
public class ExpirableLocalBundleCache<K> extends VoidCache<K, ExpirableResource<byte[]>>
{

    private LocalBundleCache<K> localBundleCache;

    public ExpirableLocalBundleCache(final LocalBundleCache<K> localBundleCache)
    {
        super();
        this.localBundleCache = localBundleCache;
    }

    @Override
    public ExpirableResource<byte[]> getIfPresent(final Object key)
    {
        byte[] data = localBundleCache.getIfPresent(key);

        if (data == null)
        {
            return null;
        }
        else
        {
            return new ExpirableResource<byte[]>(data, 0, null);
        }
    }

    @Override
    public void put(final K key, final ExpirableResource<byte[]> value)
    {
        // cannot put something in the local bundle cache
    }

    /**
     * @see LocalBundleCache#addLocalMapping(String, String)
     */
    public void addLocalMapping(final String localUrl, final String serverUrl)
    {
        localBundleCache.addLocalMapping(localUrl, serverUrl);
    }

}
