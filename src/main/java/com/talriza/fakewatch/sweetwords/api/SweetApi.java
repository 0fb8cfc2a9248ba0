/*
 * Retrofit interface returning RxJava Observables for one service. GetMiYu and DoUnbind take a
 * userid query, while getQRCodeUrl and getBitmap fetch a full URL, such as QRCode, which ends with
 * the sceneStr parameter name.
 */
package com.talriza.fakewatch.sweetwords.api;

import com.talriza.fakewatch.sweetwords.api.bean.SweetApiBean;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface SweetApi {

    String BASE_URL = "http://sweetapi.example/";
    String QRCode = BASE_URL+"weixin/getqrcodeurl?expireSeconds=0&sceneStr=";

    @GET("MiYu/Head/Head/GetMiYu")
    Observable<SweetApiBean> getMiYu(@Query("userid") String userid);

    @GET
    Observable<String> getQRCodeUrl(@Url String url);

    @GET
    Observable<ResponseBody> getBitmap(@Url String url);

    @GET("MiYu/Head/Head/DoUnbind")
    Observable<String> doUnbind(@Query("userid") String userid);
}
