package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's response: its body.
 */
public class ResponseInfo<T> {
    /**
     * Only the body; xUtils also gives the status code and headers.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
