/*
 * Runs a request as a POST by forwarding it to the post method of the Http layer given at
 * construction, and reports "POST" as its request type; HttpCacheSupport builds one of these
 * around the layer below it for each post call, so the cached path and the direct path share this
 * call.
 */
package com.albedor.android.girders.core.network.http;

import com.albedor.android.girders.core.network.http.exception.HttpCommunicationException;
import com.albedor.android.girders.core.network.http.exception.HttpErrorException;
import com.albedor.android.girders.core.network.http.exception.HttpTimeoutException;
import com.albedor.android.girders.core.network.http.exception.ServiceInitializationException;
import com.albedor.android.girders.core.network.http.model.Request;
import com.albedor.android.girders.core.network.http.model.Response;
import com.albedor.android.girders.core.serialization.SerializationException;

import java.io.IOException;

/**
 * Helper class which executes post requests.
 * 
 */
public class PostRequestExecutor extends AbstractRequestExecutor {

	/**
	 * Default constructor.
	 * 
	 * @param validHttpImplementation
	 *            receives a concrete implementation of {@link Http}
	 */
	public PostRequestExecutor(final Http validHttpImplementation) {
		super(validHttpImplementation);
	}

	/** {@inheritDoc} */
	@Override
	public Response executeRequest(final Request request) throws HttpTimeoutException,
			HttpCommunicationException, HttpErrorException, ServiceInitializationException,
			SerializationException, IOException {
		// Delegates straight to the wrapped layer's post, so any exception from that layer reaches
		// the caller unchanged.
		return getHttp().post(request);
	}

	/** {@inheritDoc} */
	@Override
	public String getRequestType() {
		return "POST";
	}
}
