package com.albedor.android.girders.core.network.http.exception;

/**
 * Thrown, when {@link com.albedor.android.girders.core.network.http.Http} implementations can't be initialized.
 */
public class ServiceInitializationException extends Exception { //NOSONAR

  private static final long serialVersionUID = 543479102626128969L;

  /**
   * Constructor for ServiceInitializationException.
   *
   * @param cause
   *          - exception cause.
   */
  public ServiceInitializationException(Throwable cause) {
    super(cause);
  }

  /**
   * Constructor for ServiceInitializationException.
   *
   * @param detailMessage
   *          - the detailed error message.
   */
  public ServiceInitializationException(String detailMessage) {
    super(detailMessage);
  }
}
