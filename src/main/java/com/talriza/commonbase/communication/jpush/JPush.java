/*
 * Links the app to JPush messaging. Incoming custom messages are decoded into typed objects for
 * registered listeners, and outgoing objects are sent as JSON through a Retrofit push server API.
 * initJP must run first: it stores the application context, builds the API, registers a broadcast
 * receiver and hooks JPushReceiver so custom messages reach readCustomMessage. Alias and tag
 * requests pass through WorkHandler messages to JPushInterface, whose callbacks retry after a
 * minute on code 6002, and a successful alias notifies every connection listener. onDestroy
 * disposes pending sends and unregisters the receiver.
 */
package com.talriza.commonbase.communication.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.MultiActionsNotificationBuilder;
import cn.jpush.android.api.TagAliasCallback;

import com.talriza.commonbase.R;
import com.talriza.commonbase.application.Logger;
import com.talriza.commonbase.communication.ITransmitter;
import com.talriza.commonbase.communication.jpush.api.PushServerApi;
import com.talriza.commonbase.communication.jpush.api.bean.JPushType;
import com.talriza.commonbase.communication.jpush.api.bean.PushServerApiBean;
import com.talriza.commonbase.communication.jpush.utils.JPushUtil;
import com.talriza.commonbase.communication.listener.CommonTransmitListener;
import com.talriza.commonbase.communication.listener.ConnectionStateListener;
import com.talriza.commonbase.communication.message.Compatable;
import com.talriza.commonbase.communication.utils.GsonUtil;
import com.talriza.commonbase.communication.utils.WeakHandler;
import com.talriza.commonbase.http.RetrofitWizard;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class JPush<T> implements ITransmitter<T> {
    /**
     * Created lazily by an unsynchronized getInstance, so the first call must come from a single
     * thread.
     */
    private static JPush sJPush;
    private JPush<T>.MessageReceiver mMessageReceiver;
    static final String MESSAGE_RECEIVED_ACTION = "com.talriza.commonbase.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    static final String KEY_MESSAGE = "message";
    static final String KEY_EXTRAS = "extras";

    /**
     * Sent with every push request; it stays empty until setToken is called.
     */
    private String token = "";
    public static boolean isForeground = false;

    /**
     * Static so the static WorkHandler can read it; it is null until initJP, and while it is null
     * the handler drops alias and tag messages.
     */
    private static Context mContext;

    /**
     * A concurrent map, so listeners can be added or removed while readCustomMessage iterates over
     * it.
     */
    private Map<CommonTransmitListener<T>, Class<T>> mListenerClassMap = new ConcurrentHashMap<>();

    /**
     * Copy-on-write, so the alias callback can iterate while listeners are added or removed.
     */
    private List<ConnectionStateListener> mConnectionStateListener = new CopyOnWriteArrayList<>();

    private PushServerApi pushServerApi;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private JPush() {
    }


    public static JPush getInstance() {

        if (sJPush == null) {
            sJPush = new JPush();
        }
        return sJPush;
    }

    /**
     * 初始化极光推送
     *
     * @param context 使用applicationContext
     */

    public void initJP(Context context) {
        mContext = context.getApplicationContext();
        pushServerApi = RetrofitWizard.jsonRetrofit(mContext, PushServerApi.BASE_URL).create(PushServerApi.class);

        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        mContext.registerReceiver(mMessageReceiver, filter);

        JPushReceiver.setReceiveMsgListener(new JPushReceiver.OnReceiveMsgListener() {
            @Override
            public void onReceiveRegistrationId(String regId) {

            }

            @Override
            public void onReceiveCustomMessage(String message, String extras) {
                readCustomMessage(message, extras);
            }

            @Override
            public void onReceiveNotifactionId(int notifactionId) {

            }

            @Override
            public void onClickNotification(String title, String content, Bundle bundle) {

            }

            @Override
            public void onReceiveRichPushCallback(String extras) {

            }

            @Override
            public void onGetAllData(String allData) {

            }
        });
    }

    /**
     * The extras JSON carries the message type id, and Compatable maps it to a class. Only
     * listeners registered with exactly that class, compared by identity, receive the message
     * parsed into it; a listener registered with a supertype gets nothing.
     */
    private void readCustomMessage(String message, String extras) {
        Log.v(TAG, "readCustomMessage -- \nmessage: " + message + "\nextras: " + extras);
        try {
            JPushType jPushType = GsonUtil.parseJson(extras, JPushType.class);
            // A missing or non-numeric id throws here; the catch below logs the message and drops
            // it.
            Short dataType = Short.valueOf(jPushType.getUsermessageid());

            //根据消息类型编号获取传送数据的Type
            Class<?> typeT = Compatable.getDataType(dataType.shortValue());

            if (typeT != null) {
                for (Map.Entry<CommonTransmitListener<T>, Class<T>> entry : mListenerClassMap.entrySet()) {
                    if (entry.getValue() == typeT) {
                        T t = GsonUtil.parseJson(message, entry.getValue());
                        entry.getKey().onReadData(t, extras);

                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            Log.e("JpushError: ", message + "\n" + extras + "\n" + e.toString());
        }

    }


    /**
     * 设置推送用的token，app向服务器发送消息时使用
     *
     * @param token token
     */

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void setRole(int role) {

    }

    /**
     * 接收消息回调
     *
     * @param commonTransmitListener 接口回调接口（数据回调，连接状态回调）
     * @param clazzType              clazz type
     */

    @Override
    public void setOnReceiveMessageListener(CommonTransmitListener<T> commonTransmitListener, Class<T> clazzType) {

        if (mListenerClassMap == null) {
            mListenerClassMap = new HashMap<>();
        }
        // Registering the same listener again replaces its class.
        mListenerClassMap.put(commonTransmitListener, clazzType);
    }

    /**
     * @param obj 发送数据
     */
    @Override
    public void sendMessage(Object obj) {
        String json = GsonUtil.toJson(obj);
        // Objects whose class Compatable does not know are dropped before any request is made.
        Compatable.TypeAndCounter dataType = Compatable.getDataType(obj.getClass());
        Log.d(TAG, "sendMessage: dataType = " + dataType);
        if (dataType == null) {
            return;
        }

        // Every "&quot;" sequence is removed from the JSON text before it is sent.
        json = json.replaceAll("&quot;", "");

        Log.d(TAG, "jpush sendMessage: " + json);

        // The request runs on the io scheduler and its result is handled on the main thread. The
        // observer removes itself from the composite on completion or error, so the composite does
        // not grow with every send.
        mCompositeDisposable.add(pushServerApi.push(json, token, 1, String.valueOf(dataType.getType()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<PushServerApiBean>() {
                    @Override
                    public void onNext(PushServerApiBean apiBean) {
                        Log.i(TAG, "app send json to server: " + apiBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "app send json to server: ", e);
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
     * @param connectionStateListener 连接状态回调
     */
    @Override
    public void onConnectionStateChanged(ConnectionStateListener connectionStateListener) {
        mConnectionStateListener.add(connectionStateListener);

    }

    /**
     * Accepts any number of listeners; ones that are not registered are skipped.
     */
    public void removeReceiveMessageListener(CommonTransmitListener... commonTransmitListener) {
        for (CommonTransmitListener transmitListener :
                commonTransmitListener) {
            if (mListenerClassMap.containsKey(transmitListener)) {
                mListenerClassMap.remove(transmitListener);
            }
        }
    }

    public void removeConnectionStateChanged(ConnectionStateListener... connectionStateListener) {
        for (ConnectionStateListener stateListener :
                connectionStateListener) {
            if (mConnectionStateListener.contains(stateListener)) {
                mConnectionStateListener.remove(stateListener);
            }
        }

    }

    public void removeAllListener() {
        mConnectionStateListener.clear();
        mListenerClassMap.clear();
    }


    public class MessageReceiver extends BroadcastReceiver {

        /**
         * Only formats the message and extras and prints them; typed listeners are reached through
         * JPushReceiver instead.
         */
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String message = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + message + "\n");
                if (!JPushUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                setCustomMsg(showMsg.toString());
            }
        }
    }

    private void setCustomMsg(String msg) {
        System.out.println(msg + "------------------------------->>>>");

    }

    public MessageReceiver getMessageReceiver() {
        return mMessageReceiver;
    }


    private static final String TAG = "JPush";
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    private WorkHandler mHandler = new WorkHandler(this);

    /**
     * 设置极光标签,可指定某一属性值的所有设备
     *
     * @param tag     标签
     * @param context 上下文
     */
    public void setTag(String tag, Context context) {
        // Blank input is rejected with a toast. Every comma-separated piece must pass
        // isValidTagAndAlias, or nothing is sent. The LinkedHashSet keeps the given order and
        // drops repeats, so "a,b,a" becomes [a, b].
        if (TextUtils.isEmpty(tag.trim())) {
            Toast.makeText(context, R.string.error_tag_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<>();
        for (String tagItem : sArray) {
            if (!JPushUtil.isValidTagAndAlias(tagItem)) {
                Toast.makeText(context, R.string.error_tag_gs_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            tagSet.add(tagItem);
        }

        // Posted to the handler so the SDK call runs there, and a timeout can re-post the same set
        // with a delay.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));


    }

    /**
     * 设置极光别名，一般为设备码，用于唯一指定设备
     *
     * @param alias   别名
     * @param context 上下文
     */
    public void setAlias(String alias, Context context) {
        // The alias must be non-blank and must pass the same validity check as tags.
        if (TextUtils.isEmpty(alias.trim())) {
            Toast.makeText(context, R.string.error_alias_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!JPushUtil.isValidTagAndAlias(alias)) {
            Toast.makeText(context, R.string.error_tag_gs_empty, Toast.LENGTH_SHORT).show();
            return;
        }


        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));

    }

    /**
     * 设置极光透传样式
     *
     * @param builder 自定义builder
     */
    public void setStyleBasic(BasicPushNotificationBuilder builder) {

        // Each style method registers its builder under its own fixed id, so the three styles do
        // not replace one another.
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    /**
     * 设置极光订阅样式
     *
     * @param builder 自定义builder
     */

    public void setStyleCustom(CustomPushNotificationBuilder builder) {
        JPushInterface.setPushNotificationBuilder(2, builder);

    }

    /**
     * @param builder 自定义builder
     */
    public void setAddActionsStyle(MultiActionsNotificationBuilder builder) {


        JPushInterface.setPushNotificationBuilder(10, builder);

    }

    /**
     * Refers to its JPush owner through WeakHandler and sends alias and tag requests only after
     * initJP has set the static context.
     */
    private static class WorkHandler extends WeakHandler<JPush> {

        WorkHandler(JPush owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            JPush owner = getOwner();
            if (JPush.mContext != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SET_ALIAS:
                        Log.d(TAG, "Set alias in handler.");
                        // The result arrives in mAliasCallback, which may re-post this same
                        // message type.
                        JPushInterface.setAliasAndTags(JPush.mContext, (String) msg.obj, null, owner.mAliasCallback);
                        break;

                    case MSG_SET_TAGS:
                        Log.d(TAG, "Set tags in handler.");
                        JPushInterface.setAliasAndTags(JPush.mContext, null, (Set<String>) msg.obj, owner.mTagsCallback);
                        break;

                    default:
                        Log.i(TAG, "Unhandled msg - " + msg.what);
                }
            }

        }
    }


    /**
     * On success every connection listener receives "JPUSH_CONNECTED". On 6002, if the network is
     * up, the same alias is posted again after a delay; any other code is only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    if (mConnectionStateListener != null) {
                        for (ConnectionStateListener connectionStateListener :
                                mConnectionStateListener) {
                            connectionStateListener.onConnected("JPUSH_CONNECTED");
                        }
                    }
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // 延迟 60 秒来调用 Handler 设置别名
                    if (mContext != null) {
                        if (JPushUtil.isConnected(mContext)) {
                            // 1000 * 60 gives 60,000 ms, and a retry is queued each time 6002
                            // comes back, with no upper limit.
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                        } else {
                            Log.i(TAG, "No network");
                        }
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

        }

    };

    /**
     * Works like mAliasCallback, except that success notifies no listener and a retry re-sends the
     * tag set the SDK returned.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // 延迟 60 秒来调用 Handler 设置标签
                    if (mContext != null) {
                        if (JPushUtil.isConnected(mContext)) {
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                        } else {
                            Log.i(TAG, "No network");
                        }
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

        }

    };

    /**
     * Must follow initJP and run only once: clear disposes in-flight sends, and the receiver
     * registered in initJP is unregistered.
     */
    public void onDestroy() {
        mCompositeDisposable.clear();
        mContext.unregisterReceiver(mMessageReceiver);
    }


}
