package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push SDK (not served, and its servers can't be reached). init registers this
 * device with the push relay at jpush.example:8081 (the push server stand-in) and keeps polling it;
 * each custom message relayed to this device's alias is delivered to the app's receiver as the SDK
 * would, a MESSAGE_RECEIVED broadcast with EXTRA_MESSAGE and EXTRA_EXTRA. setAliasAndTags registers
 * the alias and tags with the relay and reports 0, or 6002 when the relay can't be reached.
 */
public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    static final String RELAY = "http://jpush.example:8081/jpush/";
    private static final String TAG = "JPushInterface";
    /**
     * Builders are only kept in this map; nothing here posts a notification, whereas the SDK draws
     * pushed notifications with them.
     */
    private static final Map<Integer, BasicPushNotificationBuilder> sBuilders = new ConcurrentHashMap<>();
    private static boolean sDebug;
    private static Context sContext;
    private static String sRegistrationId;
    private static Thread sPoller;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
        sBuilders.put(id, builder);
    }

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        // The registration ID is a random value made once per process, not one assigned by the
        // push servers.
        if (sRegistrationId == null) sRegistrationId = UUID.randomUUID().toString().replace("-", "");
        sContext.sendBroadcast(receiverIntent(ACTION_REGISTRATION_ID).putExtra(EXTRA_REGISTRATION_ID, sRegistrationId));
        if (sPoller == null) {
            sPoller = new Thread(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            }, TAG);
            sPoller.setDaemon(true);
            sPoller.start();
        }
    }

    public static String getRegistrationID(Context context) {
        return sRegistrationId;
    }

    private static Intent receiverIntent(String action) {
        return new Intent(action).addCategory(sContext.getPackageName()).setPackage(sContext.getPackageName());
    }

    private static void poll() {
        while (sContext != null) {
            try {
                String answer = request("GET", "receive?rid=" + sRegistrationId, null);
                if (answer.isEmpty()) continue;
                JSONObject message = new JSONObject(answer);
                sContext.sendBroadcast(receiverIntent(ACTION_MESSAGE_RECEIVED)
                        .putExtra(EXTRA_MESSAGE, message.getString("message"))
                        .putExtra(EXTRA_EXTRA, message.getString("extras")));
            } catch (Exception e) {
                if (sDebug) Log.d(TAG, "poll: " + e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                    return;
                }
            }
        }
    }

    /**
     * Only 0 or 6002 is ever reported here, and alias and tags go out unchecked, while the SDK
     * validates them and has further error codes.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    StringBuilder body = new StringBuilder("rid=").append(sRegistrationId);
                    if (alias != null) body.append("&alias=").append(URLEncoder.encode(alias, "UTF-8"));
                    if (tags != null) {
                        for (String tag : tags) body.append("&tag=").append(URLEncoder.encode(tag, "UTF-8"));
                    }
                    request("POST", "alias", body.toString());
                    code = 0;
                } catch (IOException e) {
                    code = 6002;
                }
                final int result = code;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.gotResult(result, alias, tags);
                    }
                });
            }
        }).start();
    }

    private static String request(String method, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(RELAY + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(30000);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        if (connection.getResponseCode() >= 300) throw new IOException("relay answered " + connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }
}
