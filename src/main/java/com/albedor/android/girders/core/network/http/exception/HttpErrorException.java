package com.albedor.android.girders.core.network.http.exception;

/**
 * Thrown on a response with an http error status code.
 */
public class HttpErrorException extends HttpException {

  private static final long serialVersionUID = -862341566096875280L;

  // status code
  private final int statusCode; //NOSONAR

  /**
   * Constructor for HttpErrorException.
   * 
   * @param statusReasonPhrase
   *          - extra status reason phrase.
   * @param statusCode
   *          - http status code.
   */
  public HttpErrorException(String statusReasonPhrase, int statusCode) {
    super("HTTP error with code " + statusCode + " appeared: " + (statusReasonPhrase == null ? "null" : statusReasonPhrase));

    this.statusCode = statusCode;
  }

  /**
   * Returns the generated http status code.
   *
   * @return The generated http status code.
   */
  public int getStatusCode() {
    return statusCode;
  }
}
