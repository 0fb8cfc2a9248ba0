/*
 * Fetches an app icon from a remote service for a given package and app name, then reports the
 * result to a single registered listener. getIcon builds the IconApi client and reads the device
 * id from TelephonyManager. It then runs the request on the io scheduler and delivers results on
 * the main thread. Each running request is held in a shared CompositeDisposable so onDestroy can
 * cancel them all, and a request removes itself once it errors or completes.
 */
package com.talriza.commonbase.notification.http.icon;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talriza.commonbase.application.Logger;
import com.talriza.commonbase.http.RetrofitWizard;
import com.talriza.commonbase.notification.http.icon.api.IconApi;
import com.talriza.commonbase.notification.http.icon.bean.IconBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class IconWizard {
    private static final String TAG = "IconWizard";
    /**
     * Tracks in-flight requests; entries leave it on completion, on error, or when onDestroy
     * clears it.
     */
    private final CompositeDisposable mCompositeDisposable;
    /**
     * Created eagerly when the class is initialized and shared by all callers.
     */
    private static IconWizard sIconWizard = new IconWizard();

    public static IconWizard getInstance() {
        return sIconWizard;
    }

    private IconWizard() {
        mCompositeDisposable = new CompositeDisposable();
    }

    public void getIcon(Context context, final String pkgName, final String appName) {
        // A new client is built on every call from the context passed in.
        final IconApi iconApi = RetrofitWizard.jsonRetrofit(context, IconApi.BASE_URL).create(IconApi.class);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission at run time; without it the platform throws
        // a SecurityException before any request is sent.
        String imei = tm.getDeviceId();
        Log.e(TAG,pkgName+"\n"+appName);
        mCompositeDisposable.add(
                iconApi.getIcon(imei, pkgName, appName)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<IconBean>() {
                            @Override
                            public void onNext(IconBean iconBean) {
                                Log.e(TAG,iconBean.toString());
                                // Data is delivered only when a listener is set and the response's
                                // isIsOk flag is true; otherwise the response is only logged.
                                if (mOnIconDownloadListener != null && iconBean.isIsOk()) {
                                    mOnIconDownloadListener.onSuccess(iconBean.getData().getIconstr(),pkgName,appName);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.e(TAG, "getIcon: ", e);
                                // The listener learns only that the call failed; the exception
                                // itself is just logged.
                                if (mOnIconDownloadListener != null) {
                                    mOnIconDownloadListener.onError();
                                }
                                // Removing the observer from the composite also disposes it, which
                                // has no further effect after a terminal event.
                                mCompositeDisposable.remove(this);
                            }

                            @Override
                            public void onComplete() {
                                boolean remove = mCompositeDisposable.remove(this);
                                Log.d(TAG, "onComplete: remove subscriber" + remove);
                            }
                        })
        );
    }

    public void onDestroy(){
        // clear disposes every pending request but keeps the composite usable, so getIcon still
        // works afterwards.
        mCompositeDisposable.clear();
    }

    /**
     * Read when each response arrives, not when the request starts, so a listener set or replaced
     * mid-request receives that result.
     */
    private IconWizard.OnIconDownloadListener mOnIconDownloadListener;

    public void setOnIconDownloadListener(IconWizard.OnIconDownloadListener onIconDownloadListener) {
        this.mOnIconDownloadListener = onIconDownloadListener;
    }

    public interface OnIconDownloadListener{
        /**
         * base64Img receives the iconstr value of the response data; pkgName and appName echo the
         * arguments given to getIcon.
         */
        void onSuccess(String base64Img, String pkgName, String appName);
        void onError();
    }
}
