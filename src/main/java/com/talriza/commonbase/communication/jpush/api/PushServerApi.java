/*
 * Retrofit endpoint interface for a push server: one form POST that submits a message and one GET
 * confirmation call, both emitting the parsed PushServerApiBean through RxJava.
 */
package com.talriza.commonbase.communication.jpush.api;

import com.talriza.commonbase.communication.jpush.api.bean.PushServerApiBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PushServerApi {

    /**
     * Retrofit requires a base URL to end with a slash. Relative paths such as set/ApptoWatch
     * resolve against the base URL the Retrofit instance is built with.
     */
    String BASE_URL = "http://push.example:8081/";

    @FormUrlEncoded
    @POST("set/ApptoWatch")
    Observable<PushServerApiBean> push(@Field("message") String json, @Field("token") String token, @Field("type") int type, @Field("datatype") String dataType);

    @GET("set/JpushEnsure")
    Observable<PushServerApiBean> pushEnsure(@Query("busiid") String busiId, @Query("mesg_id") String messageId, @Query("imei") String imei);
}
