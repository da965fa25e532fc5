/*
 * Wraps a required fast level 1 cache and an optional level 2 cache behind the Guava Cache
 * interface. Reads try level 1 first and fall back to level 2, and level 2 hits are copied into
 * level 1. Writes go to both levels. Both caches sit in one ProtectedCaches holder that is
 * reachable only through the protector, so every operation is written as a Function that receives
 * the holder and is handed to the protector. Most operations wait on the returned future via
 * getResult; get uses protector.call instead, and getAsync hands back the future unwaited.
 * Failures are logged and become null, 0 or a silent return, except the loader failures that get
 * passes on.
 */
package com.albedor.android.girders.core.cache;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Throwables;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheStats;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.albedor.android.girders.core.concurrent.dispatch.Function;
import com.albedor.android.girders.core.concurrent.dispatch.GirdersFuture;
import com.albedor.android.girders.core.concurrent.dispatch.Protector;
import com.albedor.android.girders.core.concurrent.dispatch.ThreadSafe;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decorator for caches, which implements the functionality of two level caches.
 * This cache implementation itself is thread-safe, while the wrapped caches are
 * not. The objects stored in this cache need not to be immutable.
 * <p/>
 * See {@link CacheFactory#newTwoLevelCache(Cache, Cache)} for more information how to
 * use.
 */
public class TwoLevelCache<K, V> implements ClosableCache<K, V>, ThreadSafe {

    private static final Logger logger = LoggerFactory.getLogger(TwoLevelCache.class);

    /**
     * value storage which has protected access.
     */
    private class ProtectedCaches {

        /**
         * Never null when built through the two-argument constructor, which checks it.
         */
        private Cache<K, V> level1Cache;
        /**
         * Null means single-level mode; every operation tests it before touching level 2.
         */
        private Cache<K, V> level2Cache;

        public ProtectedCaches(final Cache<K, V> level1Cache, final Cache<K, V> level2Cache) {
            this.level1Cache = level1Cache;
            this.level2Cache = level2Cache;
        }

    }

    /**
     * The only route to the caches; assigned once in each constructor.
     */
    private Protector<ProtectedCaches> protector;

    /**
     * Creates a new two level cache with only a level 1 cache.
     *
     * @param level1Cache
     *            the LRU cache for in-memory use, or another store, which is still
     *            fast.
     */
    public TwoLevelCache(final ClosableCache<K, V> level1Cache) {
        // Unlike the two-argument constructor, this one makes no null check on level1Cache.
        final ProtectedCaches protectedCaches = new ProtectedCaches(level1Cache, null);
        // The anonymous Protector returns the holder captured here on every call, so all
        // operations share one pair of caches.
        protector = new Protector<ProtectedCaches>() {
            @Override
            protected ProtectedCaches getProtectee() {
                return protectedCaches;
            }
        };
    }

    /**
     * Creates a new two level cache with given caches.
     *
     * @param level1Cache
     *            the LRU cache for in-memory use, or another store, which is still
     *            fast.
     * @param level2Cache
     *            the second level cache for storage to the filesystem, or another store,
     *            which may be slower, but can go bigger. When a second level cache is given,
     *            all the changing methods of this cache (put(...), putAll(...), ...)
     *            will operate both on the first and on the second level.
     */
    public TwoLevelCache(final Cache<K, V> level1Cache, final Cache<K, V> level2Cache) {
        Preconditions.checkNotNull(level1Cache);
        final ProtectedCaches protectedCaches = new ProtectedCaches(level1Cache, level2Cache);
        // Same pattern as the one-level constructor: the captured holder is the protectee for
        // every operation.
        protector = new Protector<ProtectedCaches>() {
            @Override
            protected ProtectedCaches getProtectee() {
                return protectedCaches;
            }
        };
    }

    @Override
    public V getIfPresent(final Object key) {
        try {
            // A level 2 hit is written into level 1 so the next read of the key is served by the
            // fast level. A miss in both levels returns null without running any loader.
            return protector.execute(new Function<ProtectedCaches, V>() {
                @Override
                public V call(final ProtectedCaches caches) {
                    V value = caches.level1Cache.getIfPresent(key);
                    if (value == null && caches.level2Cache != null) {
                        value = caches.level2Cache.getIfPresent(key);
                        if (value != null) {
                            caches.level1Cache.put((K) key, value);
                        }
                    }
                    return value;
                }
            }).getResult();
        } catch (RuntimeException | InterruptedException | ExecutionException exception) {
            // Interruptions and failures while waiting are logged and reported as a miss, so
            // callers cannot tell them apart from an absent key.
            logger.warn("Problem executing getIfPresent", exception);
            return null;
        }

    }

    @Override
    public V get(final K key, final Callable<? extends V> valueLoader) throws ExecutionException {
        try {
            // protector.call yields the value directly instead of a future, and its
            // ExecutionException is unpacked by the catch below.
            return protector.call(new Function<ProtectedCaches, V>() {
                @Override
                public V call(final ProtectedCaches caches) throws ExecutionException {

                    return loadValueWithLoader(key, valueLoader, caches);
                }
            });
        } catch (ExecutionException exception) {
            // hand on the value loader's failure as Cache.get(...) does
            Throwables.throwIfInstanceOf(exception.getCause(), ExecutionException.class);
            // A RuntimeException or Error cause, such as a loader's unchecked failure, escapes
            // unwrapped.
            Throwables.throwIfUnchecked(exception.getCause());
            // Reached only when the cause is neither an ExecutionException nor unchecked, so the
            // wrapper itself is rethrown.
            throw exception;
        } catch (Exception exception) {
            // Any other checked exception from the protector is logged and yields null instead of
            // propagating.
            logger.warn("Problem executing get", exception);
            return null;
        }
    }

    /**
     * Returns the protector's future without waiting, so the loader's work and any failure show up
     * only when the caller reads the result. Only a RuntimeException raised while handing the work
     * to the protector is caught here, and it yields null instead of a future.
     */
    public GirdersFuture<V> getAsync(final K key, final Callable<? extends V> valueLoader) throws ExecutionException {
        try {
            return protector.execute(new Function<ProtectedCaches, V>() {
                @Override
                public V call(final ProtectedCaches caches) throws ExecutionException {
                    return loadValueWithLoader(key, valueLoader, caches);
                }
            });
        } catch (RuntimeException exception) {
            logger.warn("Problem executing getAsync", exception);
            return null;
        }
    }

    /**
     *
     * Use the Level 1 cache if possible. If not, is there a level 2 cache
     * (filesystem-based)? Then try to read from there. If not successful, try
     * to use the cache loader.
     *
     * @param key
     *            the key
     * @param valueLoader
     *            the cache loader
     * @param caches
     *            the caches
     * @return the loaded value.
     * @throws ExecutionException
     *            if the value loader fails
     */
    private static <K, V> V loadValueWithLoader(final K key, final Callable<? extends V> valueLoader, final TwoLevelCache<K, V>.ProtectedCaches caches) throws ExecutionException {

        // Level 1 is read first. On a miss with level 2 present, level 2 is asked; if it also
        // misses, level 2 runs the loader, and the result is copied into level 1. With no level 2,
        // the loader runs through level 1's own get. Example: key k is absent from both levels, so
        // level2Cache.get runs the loader and stores the value in level 2, and the same value is
        // then put into level 1, leaving k in both.
        V value = caches.level1Cache.getIfPresent(key);

        if (value == null) {

            if (caches.level2Cache != null) {
                value = caches.level2Cache.getIfPresent(key);

                if (value == null) {
                    value = caches.level2Cache.get(key, valueLoader);
                }

                // Runs for level 2 hits and loader results alike, so the next request for the key
                // stops at level 1.
                caches.level1Cache.put(key, value);
            } else {
                // Level 1's get stores the loaded value itself, so no extra put is needed.
                value = caches.level1Cache.get(key, valueLoader);
            }
        }

        return value;
    }

    @Override
    public ImmutableMap<K, V> getAllPresent(final Iterable<?> keys) {

        try {
            return protector.execute(new Function<ProtectedCaches, ImmutableMap<K, V>>() {
                @Override
                public ImmutableMap<K, V> call(final ProtectedCaches caches) {

                    // With no level 2, level 1's result is returned as it is.
                    ImmutableMap<K, V> values = caches.level1Cache.getAllPresent(keys);

                    if (caches.level2Cache != null) {
                        // When level 1 found nothing, level 2's map is returned directly. Unlike
                        // the partial case below, its entries are not copied into level 1.
                        if (values == null || values.isEmpty()) {
                            values = caches.level2Cache.getAllPresent(keys);
                        } else {
                            // Only the keys level 1 did not return are asked of level 2. Example:
                            // for keys a, b, c with a in level 1 and c in level 2, the remaining
                            // keys are b and c, c is copied into level 1, and the result is {a,
                            // c}.
                            Iterable<?> remainingKeys = Iterables.filter(keys,
                                    Predicates.not(Predicates.<Object>in(values.keySet())));
                            ImmutableMap<K, V> values2 = caches.level2Cache.getAllPresent(remainingKeys);

                            caches.level1Cache.putAll(values2);

                            // the result maps are immutable, so merge into a new one
                            Map<K, V> merged = new HashMap<>(values);
                            // Level 1 and level 2 results hold disjoint keys here, so putAll only
                            // adds entries.
                            merged.putAll(values2);
                            values = ImmutableMap.copyOf(merged);
                        }
                    }

                    return values;
                }
            }).getResult();
        } catch (RuntimeException | InterruptedException | ExecutionException exception) {
            logger.warn("Problem executing getAllPresent", exception);
            return null;
        }
    }

    @Override
    public void put(final K key, final V value) {
        try {
            protector.execute(new Function<ProtectedCaches, Void>() {
                @Override
                public Void call(final ProtectedCaches caches) {
                    // Level 1 is written first, and the same value object is stored in both
                    // levels. If level 1 throws, level 2 is not written and the failure is only
                    // logged.
                    caches.level1Cache.put(key, value);
                    if (caches.level2Cache != null) {
                        caches.level2Cache.put(key, value);
                    }
                    return null;
                }
            }).getResult();
        } catch (RuntimeException | InterruptedException | ExecutionException exception) {
            logger.warn("Problem executing put", exception);
        }
    }

    @Override
    public void putAll(final Map<? extends K, ? extends V> map) {
        try {
            protector.execute(new Function<ProtectedCaches, Void>() {
                @Override
                public Void call(final ProtectedCaches caches) {
                    // Both levels receive the whole map in the same order as put, level 1 first.
                    caches.level1Cache.putAll(map);
                    if (caches.level2Cache != null) {
                        caches.level2Cache.putAll(map);
                    }
                    return null;
                }
            }).getResult();
        } catch (RuntimeException | InterruptedException | ExecutionException exception) {
            logger.warn("Problem executing put", exception);
        }
    }

    @Override
    public void invalidate(final Object key) {
        try {
            protector.execute(new Function<ProtectedCaches, Void>() {
                @Override
                public Void call(final ProtectedCaches caches) {
                    // Level 2 is cleared before level 1, the reverse of the order the writes use.
                    if (caches.level2Cache != null) {
                        caches.level2Cache.invalidate(key);
                    }
                    caches.level1Cache.invalidate(key);
                    return null;
                }
            }).getResult();
        } catch (RuntimeException | InterruptedException | ExecutionException exception) {
            logger.warn("Problem executing invalidate", exception);
        }
    }

    @Override
    public void invalidateAll(final Iterable<?> keys) {
        try {
            protector.execute(new Function<ProtectedCaches, Void>() {
                @Override
                public Void call(final ProtectedCaches caches) {
                    // Same order as invalidate: level 2 first, then level 1.
                    if (caches.level2Cache != null) {
                        caches.level2Cache.invalidateAll(keys);
                    }
                    caches.level1Cache.invalidateAll(keys);
                    return null;
                }
            }).getResult();
        } catch (RuntimeException | InterruptedException | ExecutionException exception) {
            logger.warn("Problem executing invalidateAll", exception);
        }
    }

    @Override
    public void invalidateAll() {
        try {
            protector.execute(new Function<ProtectedCaches, Void>() {
                @Override
                public Void call(final ProtectedCaches caches) {
                    // Level 2 is emptied before level 1 here too.
                    if (caches.level2Cache != null) {
                        caches.level2Cache.invalidateAll();
                    }
                    caches.level1Cache.invalidateAll();
                    return null;
                }
            }).getResult();
        } catch (RuntimeException | InterruptedException | ExecutionException exception) {
            logger.warn("Problem executing invalidateAll", exception);
        }
    }

    @Override
    public long size() {
        try {
            return protector.execute(new Function<ProtectedCaches, Long>() {
                @Override
                public Long call(final ProtectedCaches caches) {
                    // With level 2 present, only its count is reported, since every put here also
                    // reaches level 2; the two counts are not added.
                    if (caches.level2Cache != null) {
                        return caches.level2Cache.size();
                    } else {
                        return caches.level1Cache.size();
                    }
                }
            }).getResult();
        } catch (RuntimeException | InterruptedException | ExecutionException exception) {
            logger.warn("Problem executing size", exception);
            // A failure gives 0, which cannot be told apart from an empty cache.
            return 0;
        }
    }

    @Override
    public CacheStats stats() {
        try {
            return protector.execute(new Function<ProtectedCaches, CacheStats>() {
                @Override
                public CacheStats call(final ProtectedCaches caches) {

                    // Each level's stats are fetched separately so that one failing level does not
                    // hide the other.
                    if (caches.level2Cache != null) {

                        CacheStats statsLevel1 = null;
                        CacheStats statsLevel2 = null;

                        try {
                            statsLevel1 = caches.level1Cache.stats();
                        } catch (RuntimeException exception) {
                            logger.warn("Level 1 cache did not provide stats", exception);
                        }

                        try {
                            statsLevel2 = caches.level2Cache.stats();
                        } catch (RuntimeException exception) {

                            if (statsLevel1 == null) {
                                logger.error("Both caches did not provide stats.", exception);
                                // Thrown only when both levels failed; the outer catch logs it and
                                // returns null.
                                throw exception;
                            } else {
                                logger.warn("Level 2 cache did not provide stats", exception);
                            }
                        }

                        if (statsLevel1 != null && statsLevel2 != null) {
                            // Hits add up because a request answered by either level is a hit.
                            // Misses, loads and evictions come from level 2 alone, the level a
                            // level 1 miss falls through to. Example: 5 hits in level 1 and 3 hits
                            // and 2 misses in level 2 give 8 hits and 2 misses.
                            long hitCount = statsLevel1.hitCount();
                            hitCount += statsLevel2.hitCount();

                            long missCount = statsLevel2.missCount();
                            long loadSuccessCount = statsLevel2.loadSuccessCount();
                            long loadExceptionCount = statsLevel2.loadExceptionCount();
                            long totalLoadTime = statsLevel2.totalLoadTime();
                            long evictionCount = statsLevel2.evictionCount();

                            return new CacheStats(hitCount, missCount, loadSuccessCount, loadExceptionCount,
                                    totalLoadTime, evictionCount);
                        }

                        if (statsLevel1 != null) {
                            return statsLevel1;
                        }

                        if (statsLevel2 != null) {
                            return statsLevel2;
                        }

                    }

                    // Single-level case; also reached when level 2 exists but neither level
                    // returned stats.
                    return caches.level1Cache.stats();

                }

            }).getResult();
        } catch (RuntimeException | InterruptedException | ExecutionException exception) {
            logger.warn("Problem executing stats", exception);
            return null;
        }
    }

    @Override
    public ConcurrentMap<K, V> asMap() {
        try {
            return protector.execute(new Function<ProtectedCaches, ConcurrentMap<K, V>>() {
                @Override
                public ConcurrentMap<K, V> call(final ProtectedCaches caches) {
                    // Level 2's map is taken first so it forms the base, and level 1's entries
                    // override it on shared keys in the merged copy.
                    if (caches.level2Cache != null) {

                        ConcurrentMap<K, V> map1 = null;
                        ConcurrentMap<K, V> map2 = null;

                        try {
                            map2 = caches.level2Cache.asMap();
                        } catch (RuntimeException exception) {
                            logger.warn("Level 2 cache can not be converted to map", exception);
                        }

                        try {
                            map1 = caches.level1Cache.asMap();
                        } catch (RuntimeException exception) {

                            if (map2 == null) {
                                logger.error("Both caches can not be converted to maps.", exception);
                                throw exception;
                            } else {
                                logger.warn("Level 1 cache can not be converted to map", exception);
                            }
                        }

                        // The merged ConcurrentHashMap is a snapshot, so writes to it reach
                        // neither cache. When only one level's map is available, that level's own
                        // map is returned instead.
                        if (map2 != null) {

                            if (map1 != null) {
                                // merge into a copy, not into the level 2 store
                                map2 = new ConcurrentHashMap<K, V>(map2);
                                map2.putAll(map1);
                            }

                            return map2;

                        } else {
                            return map1;
                        }

                    }

                    // Single-level case: level 1's own map is returned without copying.
                    return caches.level1Cache.asMap();
                }
            }).getResult();
        } catch (RuntimeException | InterruptedException | ExecutionException exception) {
            logger.warn("Problem executing asMap", exception);
            return null;
        }
    }

    @Override
    public void cleanUp() {
        try {
            protector.execute(new Function<ProtectedCaches, Void>() {
                @Override
                public Void call(final ProtectedCaches caches) {
                    if (caches.level2Cache != null) {
                        // Level 2 is cleaned before level 1, matching the invalidate order.
                        caches.level2Cache.cleanUp();
                    }
                    caches.level1Cache.cleanUp();
                    return null;
                }
            }).getResult();
        } catch (RuntimeException | InterruptedException | ExecutionException exception) {
            logger.warn("Problem executing cleanUp", exception);
        }
    }

    /**
     * Closing of the cache.
     *
     * @see com.albedor.android.girders.core.cache.ClosableCache#close()
     */
    @Override
    public void close() {
        // Delegates so that close and tryClose share one path.
        tryClose();
    }

    /**
     * Closes both cache levels, if they are closable.
     */
    public void tryClose() {
        try {
            protector.execute(new Function<ProtectedCaches, Void>() {
                @Override
                public Void call(final ProtectedCaches caches) {
                    // Each level is closed only if it implements ClosableCache; other caches are
                    // left alone. Level 2 is closed first.
                    if (caches.level2Cache != null) {
                        CacheUtil.tryCloseCache(caches.level2Cache);
                    }
                    if (caches.level1Cache != null) {
                        CacheUtil.tryCloseCache(caches.level1Cache);
                    }
                    return null;
                }
            }).getResult();
        } catch (RuntimeException | InterruptedException | ExecutionException exception) {
            // Logged at error level, unlike the other operations, but not rethrown, so close never
            // throws.
            logger.error("Problem executing tryClose", exception);
        }
    }
}
