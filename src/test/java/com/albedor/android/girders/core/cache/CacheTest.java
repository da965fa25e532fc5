/*
 * Exercises the girders caches: a two-level cache built from two in-memory Guava caches, the size
 * bound of the in-memory cache, and the local bundle caches that answer API URLs from asset files,
 * together with ExpirableResource age checks. The two-level test checks that a load fills both
 * levels, that a level 1 miss refills from level 2, that async results arrive on the main thread
 * and that loader failures come out as ExecutionException.
 */
package com.albedor.android.girders.core.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.message.BasicHeader;

import com.albedor.android.girders.AppTestCase;
import com.albedor.android.girders.core.io.file.AndroidAssetStorage;
import com.albedor.android.girders.core.network.http.model.Response;
import com.google.common.cache.Cache;
import com.google.common.util.concurrent.FutureCallback;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

public class CacheTest extends AppTestCase {

    /**
     * The .invalid domain never resolves; the URL only appears in the keys handed to the caches.
     */
    private static final String API = "http://timetable.invalid/api";

    @Test
    public void twoLevelCacheLoadsOnceKeepsBothLevelsAndAnswersAsync() throws Exception {
        Cache<String, String> level1 = CacheFactory.newInMemoryCache();
        Cache<String, String> level2 = CacheFactory.newInMemoryCache();
        TwoLevelCache<String, String> cache = CacheFactory.newTwoLevelCache(level1, level2);

        // A miss in both levels runs the loader once and also writes the value into level 2.
        assertEquals("Central", cache.get("station", () -> "Central"));
        assertEquals("Central", level2.getIfPresent("station"));
        // Emptying level 1 leaves level 2 alone, so getIfPresent must find the value there and
        // copy it back up into level 1.
        level1.invalidateAll();
        assertEquals("Central", cache.getIfPresent("station"));
        assertEquals("Central", level1.getIfPresent("station"));

        final AtomicReference<Object> delivered = new AtomicReference<Object>();
        // Both outcomes go into delivered, so the wait below ends on a failure as well as on a
        // success.
        cache.getAsync("line", () -> "7").resultTo(new FutureCallback<String>() {
            @Override
            public void onSuccess(String value) {
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                delivered.set(value);
            }

            @Override
            public void onFailure(Throwable t) {
                delivered.set(t);
            }
        });
        // Polls while idling the main looper, since the result is posted there.
        idleUntil(() -> delivered.get() != null);
        assertEquals("7", delivered.get());
        assertEquals("7", level2.getIfPresent("line"));

        try {
            // As with Guava's Cache.get, the loader's checked exception comes back wrapped in an
            // ExecutionException.
            cache.get("offline", () -> {
                throw new IOException("no network");
            });
            fail();
        } catch (ExecutionException expected) {
            assertTrue(expected.getCause() instanceof IOException);
        }
    }

    @Test
    public void inMemoryCacheKeepsResponsesWithinAnEighthOfTheHeap() {
        Cache<String, Response> responses = CacheFactory.newInMemoryCache();
        Response response = new Response();
        response.setResponseData(new byte[1 << 20]);
        // Enough 1 MiB responses to pass an eighth of the maximum heap by two entries; with a 512
        // MiB heap that is 512 / 8 + 2 = 66 puts.
        long count = Runtime.getRuntime().maxMemory() / 8 / (1 << 20) + 2;
        for (int i = 0; i < count; i++) {
            // Distinct keys all point at the same response, so any drop in size comes from the
            // cache's bound and not from key clashes.
            responses.put("departures?page=" + i, response);
        }
        assertTrue(responses.size() < count);
    }

    @Test
    public void localBundleAnswersMappedUrlsFromAssets() throws Exception {
        AndroidAssetStorage assets = new AndroidAssetStorage();
        // The expected bytes, read straight from the asset for comparison.
        byte[] departures = assets.read("girders/departures.json");
        // The mapping asset decides which file answers a URL; here the departures query must come
        // back as departures.json.
        LocalBundleCache<String> bundle = new LocalBundleCache<String>("girders", API, "bundle.map", assets);
        ExpirableLocalBundleCache<String> expirable = new ExpirableLocalBundleCache<String>(bundle);
        // Adds one more mapping by hand, from the live URL to the same asset file.
        expirable.addLocalMapping("departures.json", API + "/live");

        assertArrayEquals(departures, bundle.getIfPresent(API + "/departures?station=1"));
        ExpirableResource<byte[]> live = expirable.getIfPresent(API + "/live");
        assertArrayEquals(departures, live.getValue());
        // An asset-backed entry reports itself expired even with a 60 s maximum age checked at the
        // current time.
        assertTrue(live.isExpired(System.currentTimeMillis(), 60000));

        // Stored at time 1000, with the ETag taken from the parsed response headers.
        ExpirableResource<String> fetched = new ExpirableResource<String>("{}", 1000,
                ExpirableResource.parseHeaders(new Header[] {new BasicHeader("ETag", "\"v1\"")}));
        // With a maximum age of 600: at 1500 the age is 500, still fresh; at 1700 it is 700, past
        // the limit.
        assertFalse(fetched.isExpired(1500, 600));
        assertTrue(fetched.isExpired(1700, 600));
        assertEquals("\"v1\"", fetched.getServerEtag());
    }
}
