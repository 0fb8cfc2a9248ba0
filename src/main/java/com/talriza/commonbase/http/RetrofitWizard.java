/*
 * Builds Retrofit instances for a base URL, each returning RxJava 2 types from service methods.
 * jsonRetrofit converts bodies with Gson. stringRetrofit converts plain strings and primitives
 * with the scalars converter.
 */
package com.talriza.commonbase.http;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit 构建
 */
public class RetrofitWizard {

    public static Retrofit jsonRetrofit(Context context, String baseUrl) {
        // Each call builds a new Retrofit instance, and baseUrl throws IllegalArgumentException if
        // the URL cannot be parsed.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static Retrofit stringRetrofit(Context context, String baseUrl) {
        // Only the scalars converter is added, so service methods built from this instance must
        // use String or primitive bodies.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }
}
