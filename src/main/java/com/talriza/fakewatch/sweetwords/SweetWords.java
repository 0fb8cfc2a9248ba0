/*
 * Keeps the app's binding to a remote "sweet words" service and reports progress to the UI, using
 * one eagerly created instance. The instance is set up with init, which builds two API clients and
 * reads the user id. It then runs RxJava requests on the io scheduler and delivers every result on
 * the Android main thread. The bound flag is stored in SharedPreferences, so isBound answers
 * without going to the network. Every request goes into one CompositeDisposable, so stopBind can
 * cancel the binding work and onDestroy can cancel everything. Results reach callers through two
 * single-slot listener interfaces.
 */
package com.talriza.fakewatch.sweetwords;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talriza.commonbase.http.RetrofitWizard;
import com.talriza.fakewatch.sweetwords.api.SweetApi;
import com.talriza.fakewatch.sweetwords.api.bean.SweetApiBean;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public class SweetWords {
    /**
     * Built when the class loads, so getInstance never returns null, but every network method
     * needs init first; before that the API fields and userId are null.
     */
    private static SweetWords sSweetWords = new SweetWords();

    /**
     * Read from system settings in init and sent as the identifier in every request. If the
     * setting is missing it stays null, and string concatenation in the QR URLs then inserts the
     * text "null".
     */
    private String userId;

    /**
     * The two clients are built from the same interface, one from jsonRetrofit and one from
     * stringRetrofit. Bean-returning calls go through sweetApi, while the QR URL, QR image and
     * unbind calls go through sweetStringApi.
     */
    private SweetApi sweetApi;
    private SweetApi sweetStringApi;

    private static final String TAG = "SweetWords";
    private final String SP_SWEET_WORDS = "sweet_words";
    private final String SWEET_WORDS_ISBOUND = "isBound";

    /**
     * Holds every in-flight subscription so they can be cancelled together. Each observer removes
     * itself on onError or onComplete, so only live requests stay in it.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private SweetWordsListener mSweetWordsListener;
    private SweetWordsUpdateListener mSweetWordsUpdateListener;
    /**
     * Keeps only the most recent polling request, because each polling round overwrites it.
     * stopBind can therefore cancel just the polling round currently in flight.
     */
    private Disposable mPollingBoundStateDisposable;
    private Disposable mGetQRBitmapDisposable;

    public static SweetWords getInstance() {
        return sSweetWords;
    }

    private SweetWords() {

    }

    public void init(Context context) {
        // Both clients must exist before any other method runs. Calling init again replaces them
        // and rereads the user id.
        sweetApi = RetrofitWizard.jsonRetrofit(context, "http://sweetwords.example/").create(SweetApi.class);
        sweetStringApi = RetrofitWizard.stringRetrofit(context, "http://sweetwords.example/").create(SweetApi.class);
        userId = Settings.System.getString(context.getContentResolver(), "userInfo_userId");
        Log.w(TAG, "init: user Id = " + userId);
    }

    /**
     * Reads only the local flag and makes no network call. It returns false until a poll has seen
     * bindstate 1, and false again after a successful unbind or an update reporting bindstate 0.
     */
    public boolean isBound(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_SWEET_WORDS, Context.MODE_PRIVATE);
        return sp.getBoolean(SWEET_WORDS_ISBOUND, false);
    }

    /**
     * apply writes the in-memory preferences right away and saves to disk in the background, so
     * isBound sees the new value on its next call.
     */
    private void boundSweet(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_SWEET_WORDS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(SWEET_WORDS_ISBOUND, true);
        edit.apply();
    }

    private void unbindSweet(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_SWEET_WORDS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(SWEET_WORDS_ISBOUND, false);
        edit.apply();
    }

    /**
     * CompositeDisposable.remove disposes the item it removes, so this cancels the QR download and
     * the current polling round. The fields are not cleared, and removing an already finished
     * disposable just returns false.
     */
    public void stopBind() {
        if (mPollingBoundStateDisposable != null) {
            mCompositeDisposable.remove(mPollingBoundStateDisposable);
        }
        if (mGetQRBitmapDisposable != null) {
            mCompositeDisposable.remove(mGetQRBitmapDisposable);
        }
    }

    /**
     * clear disposes every tracked request but, unlike dispose, leaves the container usable, so
     * the singleton can start new requests after this.
     */
    public void onDestroy() {
        mCompositeDisposable.clear();
    }

    public void setSweetWordsListener(SweetWordsListener l) {
        mSweetWordsListener = l;
    }

    public void setSweetWordsUpdateListener(SweetWordsUpdateListener l) {
        mSweetWordsUpdateListener = l;
    }

    /**
     * Refreshes the stored state from the server, but it can only lower it. Bindstate 0 clears the
     * flag, while any other value leaves the flag alone. The update listener is called either way,
     * after the preference write.
     */
    public void updateBoundState(Context context) {
        mCompositeDisposable.add(sweetApi.getMiYu(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SweetApiBean>() {
                    @Override
                    public void onNext(SweetApiBean sweetApiBean) {
                        Log.d(TAG, "updateBoundState onNext: " + sweetApiBean);
                        if (sweetApiBean.getBindstate() == 0) {
                            unbindSweet(context);
                        }

                        if (mSweetWordsUpdateListener != null) {
                            mSweetWordsUpdateListener.onUpdateState();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: " + e.toString());

                        if (mSweetWordsUpdateListener != null) {
                            mSweetWordsUpdateListener.onUpdateStateFailure();
                        }
                        // Removing a subscription that has already ended only drops it from the
                        // set; disposing a terminated observer has no further effect.
                        mCompositeDisposable.remove(this);
                    }

                    @Override
                    public void onComplete() {
                        boolean remove = mCompositeDisposable.remove(this);
                        Log.d(TAG, "onComplete: remove subscriber" + remove);
                    }
                }));
    }

    /**
     * 查询绑定状态，未绑定时再次查询，直到绑定成功
     */
    private void pollingBoundState(final Context context) {
        // Each call overwrites the field with the new round, so the round that called it is no
        // longer referenced here. That earlier round leaves the composite through its own
        // onComplete.
        mPollingBoundStateDisposable = sweetApi.getMiYu(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SweetApiBean>() {
                    @Override
                    public void onNext(SweetApiBean sweetApiBean) {
                        Log.d(TAG, "pollingBoundState onNext: " + sweetApiBean);
                        // The listener runs before the flag is saved, so isBound called inside
                        // onBound still returns false. Any other bindstate starts a new request as
                        // soon as this response arrives. That repeats until bindstate is 1, a
                        // request fails, or stopBind or onDestroy cancels the current round.
                        if (sweetApiBean.getBindstate() == 1) {
                            if (mSweetWordsListener != null) {
                                mSweetWordsListener.onBound();
                            }
                            boundSweet(context);
                        } else {
                            pollingBoundState(context);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: " + e.toString());
                        if (mSweetWordsListener != null) {
                            mSweetWordsListener.onBoundFailure();
                        }
                        // A failed round ends the polling. onBoundFailure is the only signal, and
                        // the loop does not retry.
                        mCompositeDisposable.remove(this);
                    }

                    @Override
                    public void onComplete() {
                        boolean remove = mCompositeDisposable.remove(this);
                        Log.d(TAG, "onComplete: remove subscriber" + remove);
                    }
                });

        mCompositeDisposable.add(mPollingBoundStateDisposable);
    }


    /**
     * 获取绑定二维码
     * 已过时
     */
    @Deprecated
    public void getQRImage(final ImageView imageView) {
        // The QR URL request passes the user id as the sceneStr query value. Glide then loads the
        // returned URL straight into the view, and polling starts on the main thread once the URL
        // arrives.
        mCompositeDisposable.add(sweetStringApi.getQRCodeUrl("http://sweetwords.example/weixin/getqrcodeurl?expireSeconds=0&sceneStr="+userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String url) {
                        Glide.with(imageView.getContext())
                                .load(url)
                                .crossFade()
                                .into(imageView);

                        // Polling starts once the QR URL is known, not after the image has
                        // finished loading.
                        pollingBoundState(imageView.getContext());
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mSweetWordsListener != null) {
                            mSweetWordsListener.onBoundFailure();
                        }
                        e.printStackTrace();
                        mCompositeDisposable.remove(this);//从组合订阅器中移除
                    }

                    @Override
                    public void onComplete() {
                        boolean remove = mCompositeDisposable.remove(this);//从组合订阅器中移除
                        Log.d(TAG, "onComplete: remove subscriber" + remove);
                    }
                }));
    }

    /**
     * 获取绑定二维码
     */
    public void getQRBitmap(final Context context) {
        // Chains two requests: first the QR code URL, then the image bytes at that URL. The bytes
        // are decoded into a Bitmap on the io thread, so onGetQRBitmap gets a ready-to-show bitmap
        // on the main thread.
        mGetQRBitmapDisposable = sweetStringApi.getQRCodeUrl("http://sweetwords.example/weixin/getqrcodeurl?expireSeconds=0&sceneStr=" + userId)
                .flatMap(new Function<String, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(@NonNull String url) throws Exception {
                        Log.d(TAG, "getQRBitmap flatMap apply: qrcodeUrl -- " + url);
                        return sweetStringApi.getBitmap(url);
                    }
                })
                .map(new Function<ResponseBody, Bitmap>() {
                    @Override
                    public Bitmap apply(@NonNull ResponseBody responseBody) throws Exception {
                        Log.d(TAG, "getQRBitmap map apply: get qrBitmap -- " + responseBody);

                        // If decodeStream cannot read the bytes it returns null. RxJava 2 does not
                        // allow null from map, so the chain then ends in onError and the caller
                        // gets onBoundFailure.
                        Bitmap qrBitmap = BitmapFactory.decodeStream(responseBody.byteStream());

                        // This runs inside map on the io thread, so polling starts, and
                        // mPollingBoundStateDisposable is assigned, before onNext hands the bitmap
                        // to the listener.
                        pollingBoundState(context);

                        return qrBitmap;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Bitmap>() {
                    @Override
                    public void onNext(Bitmap qrBitmap) {
                        Log.d(TAG, "getQRBitmap onNext: " + qrBitmap);
                        if (mSweetWordsListener != null) {
                            mSweetWordsListener.onGetQRBitmap(qrBitmap);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mSweetWordsListener != null) {
                            mSweetWordsListener.onBoundFailure();
                        }
                        Log.e(TAG, "onError: " + e.toString());
                        mCompositeDisposable.remove(this);//从组合订阅器中移除
                    }

                    @Override
                    public void onComplete() {
                        boolean remove = mCompositeDisposable.remove(this);//从组合订阅器中移除
                        Log.d(TAG, "onComplete: remove subscriber" + remove);
                    }
                });
        // Added after subscribeWith returns. A request that finishes very quickly may already have
        // run its own remove, and then this adds an already disposed item back.
        mCompositeDisposable.add(mGetQRBitmapDisposable);
    }


    /**
     * 获取好友信息并加载头像到 imageView
     */
    @Deprecated
    public void getInfo(final ImageView imageView) {
        // Older path that loads the avatar URL straight into the given view with Glide and also
        // sends the raw bean to onGetFriendInfo. The bean's head bitmap is not set on this path.
        mCompositeDisposable.add(sweetApi.getMiYu(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SweetApiBean>() {
                    @Override
                    public void onNext(SweetApiBean sweetApiBean) {

                        Glide.with(imageView.getContext())
                                .load(sweetApiBean.getImg())
                                .crossFade()
                                .into(imageView);

                        if (mSweetWordsListener != null) {
                            mSweetWordsListener.onGetFriendInfo(sweetApiBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mCompositeDisposable.remove(this);//从组合订阅器中移除
                    }

                    @Override
                    public void onComplete() {
                        boolean remove = mCompositeDisposable.remove(this);//从组合订阅器中移除
                        Log.d(TAG, "onComplete: remove subscriber" + remove);
                    }
                }));
    }


    /**
     * 获取好友相关信息
     */
    public void getFriendInfo() {
        // A one-element array, because the anonymous Function classes can only capture effectively
        // final locals. The flatMap step stores the bean here, and the last map step reads it
        // back. That works because each call's chain carries a single response in order.
        final SweetApiBean[] apiBean = new SweetApiBean[1];
        mCompositeDisposable.add(sweetApi.getMiYu(userId)
                .flatMap(new Function<SweetApiBean, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(@NonNull SweetApiBean sweetApiBean) throws Exception {
                        Log.d(TAG, "getFriendInfo flatMap apply: " + sweetApiBean);
                        apiBean[0] = sweetApiBean;
                        // The avatar is downloaded with the image address in the bean, so a
                        // failure in either request ends in onError. On failure no listener is
                        // told; the error is only logged.
                        return sweetApi.getBitmap(sweetApiBean.getImg());
                    }
                })
                .map(new Function<ResponseBody, Bitmap>() {
                    @Override
                    public Bitmap apply(@NonNull ResponseBody responseBody) throws Exception {
                        Log.d(TAG, "getFriendInfo map apply: decodeStream -- " + responseBody);
                        return BitmapFactory.decodeStream(responseBody.byteStream());
                    }
                })
                .map(new Function<Bitmap, SweetApiBean>() {
                    @Override
                    public SweetApiBean apply(@NonNull Bitmap bitmap) throws Exception {
                        Log.d(TAG, "getFriendInfo map apply: bitmap -- " + bitmap);
                        // Joins the two results by attaching the decoded avatar to the bean from
                        // the first request. onGetFriendInfo therefore receives one object holding
                        // both the data and the image.
                        apiBean[0].setHeadBitmap(bitmap);
                        return apiBean[0];
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SweetApiBean>() {
                    @Override
                    public void onNext(SweetApiBean sweetApiBean) {
                        Log.d(TAG, "getFriendInfo subscribeWith onNext: " + sweetApiBean);
                        if (mSweetWordsListener != null) {
                            mSweetWordsListener.onGetFriendInfo(sweetApiBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "getFriendInfo onError: " + e.toString());
                        mCompositeDisposable.remove(this);   //从组合订阅器中移除
                    }

                    @Override
                    public void onComplete() {
                        boolean remove = mCompositeDisposable.remove(this);   //从组合订阅器中移除
                        Log.d(TAG, "onComplete: remove subscriber" + remove);
                    }
                }));
    }

    public void doUnbound(final Context context) {
        // The server answers with plain text, which is why the string client is used here.
        mCompositeDisposable.add(sweetStringApi.doUnbind(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String state) {
                        Log.d(TAG, "doUnbound onNext: " + state);
                        // Success is an exact string match, and any other reply, including
                        // whitespace differences, counts as failure. On success the listener runs
                        // before the flag is cleared, so isBound still returns true inside
                        // onUnbind.
                        if(state.equals("解绑成功")) {
                            if (mSweetWordsListener != null) {
                                mSweetWordsListener.onUnbind();
                            }
                            unbindSweet(context);
                        } else {
                            if (mSweetWordsListener != null) {
                                mSweetWordsListener.onUnbindFailure();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mSweetWordsListener != null) {
                            mSweetWordsListener.onUnbindFailure();
                        }
                        Log.e(TAG, "doUnbound onError: " + e.toString());
                        mCompositeDisposable.remove(this);  //从组合订阅器中移除
                    }

                    @Override
                    public void onComplete() {
                        boolean remove = mCompositeDisposable.remove(this);  //从组合订阅器中移除
                        Log.d(TAG, "onComplete: remove subscriber" + remove);
                    }
                }));
    }

    /**
     * Binding and friend-info callbacks share one slot, so setting a new listener replaces the old
     * one. All methods are called on the main thread. onBoundFailure covers both a failed QR fetch
     * and a failed polling round.
     */
    public interface SweetWordsListener {
        void onBound();

        void onUnbind();

        void onBoundFailure();

        void onUnbindFailure();

        void onGetQRBitmap(Bitmap qrBitmap);

        void onGetFriendInfo(SweetApiBean sweetApiBean);
    }

    /**
     * Kept separate from SweetWordsListener so that a background state refresh can report to a
     * different receiver. Only updateBoundState calls it, and onUpdateState fires whether or not
     * the flag changed.
     */
    public interface SweetWordsUpdateListener {
        void onUpdateState();

        void onUpdateStateFailure();
    }
}
