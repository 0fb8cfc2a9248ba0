/*
 * Declares the RxHttp class, which has no fields or methods.
 */
package com.talriza.commonbase.notification.http;

public class RxHttp {
}
