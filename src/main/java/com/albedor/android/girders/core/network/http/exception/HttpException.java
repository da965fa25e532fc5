package com.albedor.android.girders.core.network.http.exception;

/**
 * Base of the exceptions of the HTTP stack.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
