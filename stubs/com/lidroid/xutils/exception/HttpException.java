package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HTTP failure (xUtils 2 is not served).
 */
public class HttpException extends Exception {
    /**
     * Only a cause; xUtils's HttpException also takes a message or a status code.
     */
    public HttpException(Throwable cause) {
        super(cause);
    }
}
