package com.albedor.android.girders.core.network.http.decorator;

import com.albedor.android.girders.core.concurrent.dispatch.ThreadSafe;
import com.albedor.android.girders.core.io.file.ReadFileStorage;
import com.albedor.android.girders.core.network.http.AbstractRequestExecutor;
import com.albedor.android.girders.core.network.http.GetRequestExecutor;
import com.albedor.android.girders.core.network.http.Http;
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
import java.io.InputStream;
import java.net.URI;

import org.apache.commons.io.IOUtils;

/**
 * Class which performs decorating of {@link Http} implementations, so any given local resource is returned from the
 * local storage instead of being requested over the network.
 */
public class HttpLocalResourceSupport extends HttpDecorator implements ThreadSafe {

  private ReadFileStorage localStorage;

  // scheme prefix of the URIs that are served from the local storage.
  // other URIs are passed to the decorated implementation.
  private static final String SCHEME_PREFIX = "assets";

  /**
   * Constructor.
   *
   * @param httpDecoratee
   *          - Http implementation to wrap
   * @param localStorage
   *          - the storage that will return the files for an specific URI.
   */
  public HttpLocalResourceSupport(Http httpDecoratee, ReadFileStorage localStorage) {
    super(httpDecoratee);
    this.localStorage = localStorage;
  }

  @Override
  public Response get(Request request) throws ServiceInitializationException, HttpCommunicationException,
      HttpTimeoutException, HttpErrorException, SerializationException, IOException {
    return executeRequest(request, new GetRequestExecutor(this.getDecorated()));
  }

  @Override
  public Response post(Request request) throws HttpTimeoutException, HttpCommunicationException,
      ServiceInitializationException, HttpErrorException, SerializationException, IOException {
    return executeRequest(request, new PostRequestExecutor(this.getDecorated()));
  }

  private Response executeRequest(Request request, AbstractRequestExecutor requestExecutor) throws IOException, // NOSONAR
      HttpTimeoutException,
      HttpCommunicationException, HttpErrorException, ServiceInitializationException, SerializationException {
    if (isDecoratorDisabledInRequest(request)) {
      return requestExecutor.executeRequest(request);
    }

    // check if we need to skip parent class processing
    if (isLocalResourceRequested(request.getUri())) {
      // read the content
      InputStream localSource = localStorage.openFileInput(request.getUri().getHost() + request.getUri().getPath());
      byte[] localSourceDataInBytes;
      try {
        localSourceDataInBytes = IOUtils.toByteArray(localSource);
      } finally {
        IOUtils.closeQuietly(localSource);
      }
      // construct response
      Response response = HttpModelUtil.createResponseWithRequestId(request.getId(), new Response());
      response.setResponseData(localSourceDataInBytes);
      response.setStatusCode(200);
      return response;
    }

    return requestExecutor.executeRequest(request);
  }

  protected boolean isLocalResourceRequested(URI uri) {
    // check if we need to skip parent class processing
    return uri.getScheme().startsWith(SCHEME_PREFIX);
  }

  @Override
  public boolean isDecoratorDisabledInRequest(Request request) {
    RequestConfiguration requestConfiguration = request.getRequestConfiguration();
    return requestConfiguration != null && !requestConfiguration.getEnableLocalResourceSupport();
  }
}
