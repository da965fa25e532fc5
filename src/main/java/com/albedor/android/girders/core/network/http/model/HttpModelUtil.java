package com.albedor.android.girders.core.network.http.model;

/**
 * Class that helps http model classes with some auxiliary functionality.
 */
public final class HttpModelUtil {

  private HttpModelUtil() {
    // empty constructor.
  }

  /**
   * Creates http response taking the values from the given <code>responseToWrap</code> along with the
   * specified <code>requestId</code> .
   *
   * @param requestId
   *          - the id of the request that was executed.
   * @param responseToWrap
   *          - the original response
   * @return - the wrapped http response, or null if <code>responseToWrap</code> is null.
   */
  public static Response createResponseWithRequestId(String requestId, Response responseToWrap) {
    Response result = null;
    if (responseToWrap != null) {
      result = new ResponseWithId(requestId, responseToWrap);
    }

    return result;
  }

}
