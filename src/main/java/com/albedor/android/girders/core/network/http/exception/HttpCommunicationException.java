package com.albedor.android.girders.core.network.http.exception;

/**
 * Thrown when http communication cannot be established due to network communication problems.
 */
public class HttpCommunicationException extends HttpException {

  private static final long serialVersionUID = -7915223169603684652L;

  public HttpCommunicationException(Throwable cause) {
    super(cause);
  }

  public HttpCommunicationException(String detailMessage) {
    super(detailMessage);
  }
}
