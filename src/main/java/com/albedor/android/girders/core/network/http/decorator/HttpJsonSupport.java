/*
 * Wraps another Http implementation so GET and POST responses have their raw bytes decoded with
 * the configured charset and parsed into a JSONObject, which is stored as the response object.
 * Each call first delegates to the wrapped implementation, then checks the request's
 * configuration; when JSON support is switched off there, the response is returned untouched.
 * Parse failures are logged and rethrown as a JsonSerializationException carrying the decoded
 * text, if decoding got that far.
 */
package com.albedor.android.girders.core.network.http.decorator;

import com.albedor.android.girders.core.concurrent.dispatch.ThreadSafe;
import com.albedor.android.girders.core.io.IOUtils;
import com.albedor.android.girders.core.network.http.Http;
import com.albedor.android.girders.core.network.http.HttpConfiguration;
import com.albedor.android.girders.core.network.http.RequestConfiguration;
import com.albedor.android.girders.core.network.http.exception.HttpCommunicationException;
import com.albedor.android.girders.core.network.http.exception.HttpErrorException;
import com.albedor.android.girders.core.network.http.exception.HttpTimeoutException;
import com.albedor.android.girders.core.network.http.exception.ServiceInitializationException;
import com.albedor.android.girders.core.network.http.model.Request;
import com.albedor.android.girders.core.network.http.model.Response;
import com.albedor.android.girders.core.serialization.SerializationException;
import com.albedor.android.girders.core.serialization.json.JsonSerializationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Http decorator, which performs deserialization of the http response
 * into a {@link JSONObject}.
 */
public class HttpJsonSupport extends HttpDecorator implements ThreadSafe {

  private static final Logger logger = LoggerFactory.getLogger(HttpJsonSupport.class);

  /**
   * Read once at construction and used to decode every response this instance handles.
   */
  private final String charset;

  /**
   * Decorates the given implementation of {@link Http}, so the returned
   * response is deserialized into a {@link JSONObject}.
   *
   * @param httpDecoratee
   *          - Http implementation to wrap
   * @param configuration
   *          - http configuration object
   */
  public HttpJsonSupport(Http httpDecoratee, HttpConfiguration configuration) {
    super(httpDecoratee);
    charset = configuration.getCharset();
  }

  @Override
  public Response get(Request request) throws ServiceInitializationException, HttpCommunicationException,
      HttpTimeoutException, HttpErrorException, SerializationException, IOException {
    // The wrapped call always runs first, so its exceptions propagate before the disabled check is
    // made.
    Response response = super.get(request);
    if (isDecoratorDisabledInRequest(request)) {
      return response;
    }
    // The same response object is mutated and returned, not a copy.
    return deserializeResponseIntoJson(response, charset);
  }

  @Override
  public Response post(Request request) throws HttpTimeoutException, HttpCommunicationException,
      ServiceInitializationException, HttpErrorException, SerializationException, IOException {
    Response response = super.post(request);
    if (isDecoratorDisabledInRequest(request)) {
      return response;
    }
    return deserializeResponseIntoJson(response, charset);
  }

  /**
   * Static so callers outside the decorator chain can parse a response with an explicit charset;
   * null response data fails at once, before any stream is built.
   */
  public static Response deserializeResponseIntoJson(Response response, String charset) throws JsonSerializationException {
    // Remains null if reading or decoding fails, so the thrown exception then carries no text.
    String originalObjectStringRepresentation = null;
    if (response.getResponseData() == null) {
      throw new JsonSerializationException("The original object was null", null);
    }
    InputStream inputStream = new ByteArrayInputStream(response.getResponseData());
    try {
      originalObjectStringRepresentation = new String(IOUtils.readByteArray(inputStream), charset);
      // JSONObject needs a top-level object, so a body such as [1, 2] throws JSONException here
      // even though it is valid JSON.
      response.setResponseObject(new JSONObject(originalObjectStringRepresentation));
      return response;
    } catch (RuntimeException | IOException | JSONException e) {
      // The RuntimeException branch also covers a null charset, which the String constructor
      // rejects.
      logger.warn("Cannot deserialize JSON object", e);
      throw new JsonSerializationException(e, originalObjectStringRepresentation);
    }
  }

  @Override
  public boolean isDecoratorDisabledInRequest(Request request) {
    RequestConfiguration requestConfiguration = request.getRequestConfiguration();
    // A missing configuration means enabled: null gives false, so parsing happens; a configuration
    // with JSON support false gives true, so parsing is skipped.
    return requestConfiguration != null && !requestConfiguration.getEnableJsonSupport();
  }
}
