package com.albedor.android.girders.core.network.http.decorator;

import com.albedor.android.girders.core.network.http.Http;
import com.albedor.android.girders.core.network.http.exception.HttpCommunicationException;
import com.albedor.android.girders.core.network.http.exception.HttpErrorException;
import com.albedor.android.girders.core.network.http.exception.HttpTimeoutException;
import com.albedor.android.girders.core.network.http.exception.ServiceInitializationException;
import com.albedor.android.girders.core.network.http.model.Request;
import com.albedor.android.girders.core.network.http.model.Response;
import com.albedor.android.girders.core.serialization.SerializationException;

import java.io.IOException;

/**
 * A class that is a base for {@link Http} decorators. It provides easy way to result-post processing since it declares
 * the result (response) from the call of the delegate http to the protected method
 * {@link #handleResponse(Request, Response)}.
 */
public abstract class HttpResponseHandler extends HttpDecorator {

  public HttpResponseHandler(Http httpDecoratee) {
    super(httpDecoratee);
  }

  @Override
  public Response get(Request request) throws ServiceInitializationException, HttpCommunicationException,
      HttpTimeoutException, HttpErrorException, SerializationException, IOException {
    return handleResponse(request, super.get(request));
  }

  @Override
  public Response post(Request request) throws HttpTimeoutException, HttpCommunicationException,
      ServiceInitializationException, HttpErrorException, SerializationException, IOException {
    return handleResponse(request, super.post(request));
  }

  /**
   * A method that needs to be implemented since it needs to do some operation with the response and to send back.
   * {@link #get(Request)} and {@link #post(Request)} will call this method and will return the response that
   * implementer of the method decides to.
   *
   * @param request
   *          - the request that was executed.
   * @param response
   *          - the resulting response of the request.
   * @return - a response that {@link #get(Request)} and {@link #post(Request)} should return.
   * @throws HttpErrorException
   *           - when the response is treated as an http error.
   */
  protected abstract Response handleResponse(Request request, Response response) throws HttpErrorException;
}
