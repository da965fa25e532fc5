package com.albedor.android.girders.core.network.http.model;

import java.util.Map;

/**
 * A {@link Response} that wraps another response and adds a requestId on top of it.
 */
public class ResponseWithId extends Response {

  private String requestId;

  private Response wrappedResponse;

  /**
   * Constructor for ResponseWithId.
   *
   * @param requestId
   *          - the id of the request that was executed.
   * @param response
   *          - the wrapped response that will be used internally.
   */
  public ResponseWithId(String requestId, Response response) {
    this.requestId = requestId;
    this.wrappedResponse = response;
  }

  @Override
  public String getRequestId() {
    return requestId;
  }

  @Override
  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }

  @Override
  public Object getResponseObject() {
    return wrappedResponse.getResponseObject();
  }

  @Override
  public void setResponseObject(Object responseObject) {
    wrappedResponse.setResponseObject(responseObject);
  }

  @Override
  public String getContentType() {
    return wrappedResponse.getContentType();
  }

  @Override
  public void setContentType(String contentType) {
    wrappedResponse.setContentType(contentType);
  }

  @Override
  public byte[] getResponseData() {
    return wrappedResponse.getResponseData();
  }

  @Override
  public void setResponseData(byte[] responseData) {
    wrappedResponse.setResponseData(responseData);
  }

  @Override
  public int getStatusCode() {
    return wrappedResponse.getStatusCode();
  }

  @Override
  public void setStatusCode(int statusCode) {
    wrappedResponse.setStatusCode(statusCode);
  }

  @Override
  public String getStatusReasonPhrase() {
    return wrappedResponse.getStatusReasonPhrase();
  }

  @Override
  public void setStatusReasonPhrase(String statusReasonPhrase) {
    wrappedResponse.setStatusReasonPhrase(statusReasonPhrase);
  }

  @Override
  public String getHeader(String key) {
    return wrappedResponse.getHeader(key);
  }

  @Override
  public void setHeaders(Map<String, String> headers) {
    wrappedResponse.setHeaders(headers);
  }
  
  /**
   * Gets the wrapped response object.
   * 
   * @return the wrapped response object.
   */
  public Response getWrappedResponse() {
    return wrappedResponse;
  }

}
