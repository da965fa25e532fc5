package com.albedor.android.girders.core.network.http.decorator;

import com.google.common.cache.Cache;
import com.albedor.android.girders.core.cache.CacheFactory;
import com.albedor.android.girders.core.cache.CacheUtil;
import com.albedor.android.girders.core.cache.ClosableCache;
import com.albedor.android.girders.core.concurrent.dispatch.ThreadSafe;
import com.albedor.android.girders.core.network.http.AbstractRequestExecutor;
import com.albedor.android.girders.core.network.http.GetRequestExecutor;
import com.albedor.android.girders.core.network.http.Http;
import com.albedor.android.girders.core.network.http.HttpConfiguration;
import com.albedor.android.girders.core.network.http.PostRequestExecutor;
import com.albedor.android.girders.core.network.http.RequestConfiguration;
import com.albedor.android.girders.core.network.http.exception.HttpCommunicationException;
import com.albedor.android.girders.core.network.http.exception.HttpErrorException;
import com.albedor.android.girders.core.network.http.exception.HttpTimeoutException;
import com.albedor.android.girders.core.network.http.exception.ServiceInitializationException;
import com.albedor.android.girders.core.network.http.model.HttpModelUtil;
import com.albedor.android.girders.core.network.http.model.Request;
import com.albedor.android.girders.core.network.http.model.Response;
import com.albedor.android.girders.core.serialization.SerializationException;

import java.io.IOException;

/**
 * A decorator class, adding support for HTTP requests using a cache.<br>
 * A response is cached under the cache identifier of its request.
 * 
 * @see Request#getCacheIdentifier()
 */
public class HttpCacheSupport extends HttpDecorator implements ThreadSafe {

	private IdenticalRequestsSemaphore identicalRequestsSemaphore;
	private Cache<String, Response> cache;

	public Cache<String, Response> getCache(){
		return cache;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param decorated
	 *            A Http implementation that will be decorated with cache support.
	 * @param config
	 *            {@link HttpConfiguration}
	 */
	public HttpCacheSupport(final Http decorated, final HttpConfiguration config) {
		this(decorated, config, null, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param decorated
	 *            A Http implementation that will be decorated with cache support.
	 * @param config
	 *            {@link HttpConfiguration}
	 * @param defaultCache
	 *            {@link Cache}
	 * @param identicalRequestsSemaphore
	 *            {@link IdenticalRequestsSemaphore}
	 */
	HttpCacheSupport(final Http decorated, final HttpConfiguration config,
			final Cache<String, Response> defaultCache,
			final IdenticalRequestsSemaphore identicalRequestsSemaphore) {
		super(decorated);

		if (identicalRequestsSemaphore == null) {
			this.identicalRequestsSemaphore = new IdenticalRequestsSemaphore();
		} else {
			this.identicalRequestsSemaphore = identicalRequestsSemaphore;
		}

		if (defaultCache == null) {
			cache = CacheFactory.newInMemoryCache();
		} else {
			this.cache = defaultCache;
		}
	}

	/** {@inheritDoc} */
	@Override
	public Response get(final Request request) throws ServiceInitializationException,
			HttpCommunicationException, HttpTimeoutException, HttpErrorException,
			SerializationException, IOException {
		return executeIdenticalRequestsNonConcurrently(request, new GetRequestExecutor(getDecorated()));
	}

	/** {@inheritDoc} */
	@Override
	public Response post(final Request request) throws HttpTimeoutException, HttpCommunicationException,
			ServiceInitializationException, HttpErrorException, SerializationException, IOException {
		return executeIdenticalRequestsNonConcurrently(request, new PostRequestExecutor(getDecorated()));
	}

	/**
	 * Executes identical requests synchronously/non-concurrently.
	 * The concurrency is based on the request's
	 * {@link Request#getCacheIdentifier()}
	 * 
	 * @param request
	 *            {@link Request}
	 * @param requestExecutor
	 *            {@link AbstractRequestExecutor}
	 * @return {@link Response}
	 * @throws HttpTimeoutException
	 * @throws HttpCommunicationException
	 * @throws ServiceInitializationException
	 * @throws HttpErrorException
	 * @throws SerializationException
	 * @throws IOException
	 */
	private Response executeIdenticalRequestsNonConcurrently(
			final Request request, final AbstractRequestExecutor requestExecutor)
			throws HttpTimeoutException, HttpCommunicationException, ServiceInitializationException,
			HttpErrorException, SerializationException, IOException {
		Response response;

		if (isDecoratorDisabledInRequest(request)) {
			response = requestExecutor.executeRequest(request);
		} else {
			/*
			 * All parallel calls with the same 'cacheIdentifier' are kept pending until the first request
			 * has finished. This way a cached response can be delivered instead of making a HTTP request
			 * for each call.
			 */
			final String cacheIdentifier = request.getCacheIdentifier();
			try {
				identicalRequestsSemaphore.acquire(cacheIdentifier);
				response = executeRequests(request, requestExecutor);
			} finally {
				identicalRequestsSemaphore.release(cacheIdentifier);
			}
		}
		return response;
	}

	private Response executeRequests(final Request request, final AbstractRequestExecutor requestExecutor)
			throws HttpTimeoutException, HttpCommunicationException, HttpErrorException,
			ServiceInitializationException, SerializationException, IOException {

		Response response = cache.getIfPresent(request.getCacheIdentifier());

		if (response == null) {
			response = requestExecutor.executeRequest(request);

			if (shouldCacheResponse(response)) {
				cache.put(request.getCacheIdentifier(), response);
			}
		}

		return HttpModelUtil.createResponseWithRequestId(request.getId(), response);
	}

	/**
	 * Determines if the received response should be cached or not.
	 * By default all response having an OK (200) HTTP status code are cached.
	 * 
	 * @param response
	 *            {@link Response}
	 * @return whether the response should be cached or not
	 */
	protected boolean shouldCacheResponse(final Response response) {
		return response != null && response.getStatusCode() == 200;
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		this.cache.invalidateAll();
		this.cache.cleanUp();
		if(cache instanceof ClosableCache){
			CacheUtil.tryCloseCache(cache);
		}
	}

	@Override
	public boolean isDecoratorDisabledInRequest(final Request request) {
		RequestConfiguration reqConfig = request.getRequestConfiguration();
		if (reqConfig != null && !reqConfig.isEnableCacheSupport()) {
			return true;
		}
		return false;
	}

}
