/*
 * Declares the single form-encoded POST that sends the IMEI and the serialized OTA payload and
 * emits one parsed OTAUpdate reply.
 */
package com.talriza.fakewatch.ota.api;

import com.talriza.fakewatch.ota.api.bean.OTAUpdate;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OtaApi {
    String BASE_URL = "http://ota.example:8081/";

    @FormUrlEncoded
    @POST("set/Updatesoft")
    Observable<OTAUpdate> getOSUpdateInfo(@Field("IMEI") String imeiCode, @Field("OTA") String ota);
}
