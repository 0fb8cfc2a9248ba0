package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils 2's request: its methods.
 */
public class HttpRequest {
    public enum HttpMethod {
        /**
         * Only these two; xUtils also has PUT, DELETE and others.
         */
        GET, POST
    }
}
