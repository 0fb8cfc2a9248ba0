/*
 * Declares a Retrofit endpoint that fetches an IconBean by device imei, jar name and app name, and
 * delivers it as an RxJava Observable.
 */
package com.talriza.commonbase.notification.http.icon.api;

import com.talriza.commonbase.notification.http.icon.bean.IconBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IconApi {

    /**
     * Root address that the Retrofit builder is expected to use, with the relative path of getIcon
     * resolved against it.
     */
    String BASE_URL = "http://icons.example:8081/";

    @GET("v2icon/geticon")
    Observable<IconBean> getIcon(@Query("imei") String imei,@Query("jarName") String jarName,@Query("appName") String appName);

}
