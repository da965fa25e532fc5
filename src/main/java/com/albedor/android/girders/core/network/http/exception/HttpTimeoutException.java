package com.albedor.android.girders.core.network.http.exception;

/**
 * Thrown when http connection or response wait times out either on establishing communication, or on waiting for
 * response on the already established connection.
 */
public class HttpTimeoutException extends HttpException {

  private static final long serialVersionUID = 404419253472352854L;

  public HttpTimeoutException(Throwable cause) {
    super(cause);
  }

  public HttpTimeoutException(String detailMessage) {
    super(detailMessage);
  }
  
}
