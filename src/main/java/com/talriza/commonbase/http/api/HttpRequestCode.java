/*
 * Holds string constants that name kinds of HTTP requests.
 */
package com.talriza.commonbase.http.api;

public interface HttpRequestCode {
    String WEATHER = "WEATHER";
}
