/*
 * Singleton that hands a weather JSON string to a listener from one of three sources: a cached
 * text file when the last successful fetch is under an hour old, an HTTP POST when a ping
 * succeeds, or a message over the AIDL link otherwise. init must run first, because it creates the
 * two cache files (a serialized WeatherBean holding the fetch time, and the raw JSON text) and
 * starts the AIDL connection whose callbacks keep hasConnected current. HTTP and AIDL replies both
 * go through analyzeJson, which stores the JSON and refreshes the timestamp only when isOk is
 * true, so a failed reply never resets the one-hour window.
 */
package com.talriza.watchbase.weather;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talriza.commonbase.communication.aidl.AidlCommunicate;
import com.talriza.commonbase.communication.listener.ICommonAidlListener;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例 一小时内重复获取天气时使用本地缓存
 */

public class Weather implements IWeather{

    private Context mContext;
    private HttpUtils mHttpUtils;
    String outer = "http://api.example:8081/";
    String baseUrl = outer;
    /**
     * Epoch millis of the last successful fetch, reloaded from fileBean in getWeather; it starts
     * at 0, which makes the first age check always choose the network.
     */
    private long lastTime;
    /**
     * PARENT and WBEAN equal the constants in WeatherReceiver, so both classes read and write the
     * same bean file.
     */
    static final String PARENT = "wtData";
    static final String WBEAN = "weatherBean";
    static final String WJSON = "weatherJson";
    File fileBean;
    File fileStr;
    /**
     * Set and cleared by the AIDL connect and disconnect callbacks; getFromNet takes the AIDL path
     * only while it is true.
     */
    private boolean hasConnected;
    /**
     * Kept in a field so the receive callback and the RemoteException branch remove the same
     * object that was registered.
     */
    private ICommonAidlListener<com.talriza.commonbase.communication.message.transmite.Weather> mResultListener;
    private AidlCommunicate mCommunicate;
    private Weather(){}

    private static class SingletonHolder {
        static final Weather INSTANCE = new Weather();
    }

    public static Weather getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public boolean init(Context context) {
        if(context==null){
            return false;
        }
        mContext = context;
        fileBean = WtFileUtil.creatFile(PARENT, WBEAN);
        fileStr = WtFileUtil.creatFile(PARENT, WJSON);
        initRemoteService();
        return true;
    }
    /**
     * destroyAIDL runs first so a repeated init does not leave an earlier AidlCommunicate running;
     * the disconnect callback also destroys it, leaving mCommunicate null until init runs again.
     */
    private void initRemoteService() {
        destroyAIDL();
        mCommunicate = AidlCommunicate.getInstance();
        mCommunicate.setAidlServiceConnectListener(new AidlCommunicate.WatchServiceConnectListener() {
            @Override
            public void onAidlServiceConnected() {
                Log.d("Weather", "aidl已连接");
                hasConnected = true;
            }

            @Override
            public void onAidlServiceDisconnected() {
                Log.d("Weather", "aidl已断开");
                hasConnected = false;
                destroyAIDL();
            }
        });

        mCommunicate.initAIDL(mContext);
    }
    private void destroyAIDL() {
        if(mCommunicate!=null){
            mCommunicate.onDestroy();
            mCommunicate=null;
        }
    }
    /**
     * A null listener is ignored; a non-null one starts a fetch at once rather than being stored.
     */
    @Override
    public void setOnGetWeatherListener(OnGetWeatherListener listener) {
        if(listener!=null){
            getWeather(listener);
        }
    }

    /**
     * The forced variant skips the cache age check and always goes to getFromNet.
     */
    @Override
    public void setOnForcedGetWeatherListener(onForcedGetWeatherListener listener) {
        if(listener!=null){
            getFromNet(listener);
        }
    }

    private void getWeather(OnGetWeatherListener listener){
        if(fileBean!=null) {
            if(fileBean.length() != 0) {
                WeatherBean weatherBean = (WeatherBean) WtFileUtil.readObject(fileBean);
                if (weatherBean != null) {
                    lastTime = weatherBean.getLastTime();
                }
            }
        }
        // Refreshes once at least one hour (3,600,000 ms) has passed: with lastTime at 10:00:00
        // and now at 11:00:00 the difference is 0 and counts as stale, while at 10:59:59 it is
        // -1000 and the cached JSON is served.
        if (System.currentTimeMillis() - lastTime - (1000 * 60 * 60) >= 0) {
            Log.d("Weather","获取最新天气");
            getFromNet(listener);
        } else {
            // 获取本地json,使用listener.onSuccess()返回
            getFromLocal(listener,"蓝牙或网络没有连接!");
        }
    }
    /**
     * Takes the shared WeatherListener type, so both the normal and the forced listener pass
     * through here.
     */
    private void getFromNet(final WeatherListener weatherListener){
        // ping waits for a shell process to exit, so this call blocks until that finishes before
        // choosing HTTP or AIDL.
        if(ping()){
            initHttpUtils();
            initData(weatherListener);
        }else{
            // The AIDL fallback needs the connected flag, a live mCommunicate and
            // isAdvertiserConnect all true; otherwise the listener gets a failure at once.
            if(hasConnected&&mCommunicate!=null&&mCommunicate.isAdvertiserConnect()){
                try {
                    // A fresh listener replaces the field on each call and removes itself after
                    // the first Weather message, so one request yields one reply.
                    mResultListener = new ICommonAidlListener<com.talriza.commonbase.communication.message.transmite.Weather>() {
                        @Override
                        public void onReceiveBleData(com.talriza.commonbase.communication.message.transmite.Weather o){
                            Log.d("Weather","收到天气数据:"+o.getWeatherJson()+",移除天气listener");
                            String weatherJson = o.getWeatherJson();
                            analyzeJson(weatherJson, weatherListener);
                            mCommunicate.removeAidlCallBack(mResultListener);
                        }
                    };
                    mCommunicate.addOnAidlCallBack(mResultListener, com.talriza.commonbase.communication.message.transmite.Weather.class);
                    // The callback is registered before sendMessage so the reply cannot arrive
                    // with no listener attached.
                    mCommunicate.sendMessage("get_weather","");
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mCommunicate.removeAidlCallBack(mResultListener);
                    weatherListener.onFailure(e.toString());
                }
            }else{
                weatherListener.onFailure("蓝牙没有连接!");
            }
        }
    }
    /**
     * An empty JSON file reports msg as a failure; a non-empty one is returned whole as a success
     * without any age check.
     */
    private void getFromLocal(WeatherListener weatherListener,String msg){
        Log.d("Weather","获取本地天气");
        if(fileStr!=null) {
            if (fileStr.length() == 0) {
                weatherListener.onFailure(msg);
                Log.d("Weather","获取本地天气失败"+msg);
            } else {
                String info = WtFileUtil.readString(fileStr);
                weatherListener.onSuccess(info);
                Log.d("Weather","获取本地天气成功"+info);
            }
        }
    }

    /**
     * 创建 HttpUtils,并进行初始化
     */
    private void initHttpUtils() {

        //创建对象
        mHttpUtils = new HttpUtils();

        //配置文件缓存大小
        int maxSize = (int) (Runtime.getRuntime().totalMemory() / 8);
        // maxSize above is one eighth of the heap the runtime has currently allocated, e.g. 64 MB
        // total gives an 8 MB cache.
        mHttpUtils.configHttpCacheSize(maxSize);
        mHttpUtils.configResponseTextCharset("utf-8");
        //重试2次
        mHttpUtils.configRequestRetryCount(2);
        //配置最大并发连接数
        mHttpUtils.configRequestThreadPoolSize(4);
        //默认缓存过期时间(1小时)
        mHttpUtils.configDefaultHttpCacheExpiry(1*60*60*1000);
    }

    /**
     * Reads the device ID from TelephonyManager; it is sent as the imei body parameter of the
     * POST.
     */
    private String getIMEI(Context mContext){
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        return imei;
    }
    /**
     * 设置服务器相关参数，发出POST请求，获取服务器端返回的数据
     */
    private void initData(final WeatherListener weatherListener) {
        //服务器地址
        String url = baseUrl + "v2tianqi/getTianQi";


        /*********************************POST**********************************************/
        RequestParams params = new RequestParams();
        params.addBodyParameter("imei", getIMEI(mContext));
        // The result arrives later through this callback, and the server body goes through
        // analyzeJson just like an AIDL reply.
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            //成功：返回服务器端返回的数据
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(responseInfo!=null) {
                    String data = responseInfo.result;
                    Log.d("Weather","网络天气:"+data);
                    analyzeJson(data, weatherListener);
                }
            }

            //失败：返回错误信息
            @Override
            public void onFailure(HttpException error, String msg) {
                weatherListener.onFailure(msg);
            }
        });

    }


    /**
     * The JSON is written to fileStr before onSuccess and the timestamp is refreshed after it, so
     * a later getWeather within the hour serves this same text; a missing isOk or info key, or
     * unparsable text, ends in the JSONException branch and reports the exception text.
     */
    private void analyzeJson(String data,WeatherListener weatherListener){
        try {
            JSONObject object = new JSONObject(data);
            if(object.getBoolean("isOk")){
                if(fileStr!=null) {
                    WtFileUtil.writeString(fileStr, data);
                }
                weatherListener.onSuccess(data);
                saveCity(object);
            }else{
                Log.d("Weather","获取天气:"+object.getString("info"));
                weatherListener.onFailure(object.getString("info"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            weatherListener.onFailure(e.toString());
        }
    }

    /**
     * Keeps any stored bean, including city fields written by WeatherReceiver, and rewrites it
     * with lastTime set to now; nothing is read from object.
     */
    private void saveCity(JSONObject object) throws JSONException {
        WeatherBean weatherBean = new WeatherBean();
        if(fileBean!=null) {
            WeatherBean stored = (WeatherBean) WtFileUtil.readObject(fileBean);
            if (stored != null) weatherBean = stored;
            weatherBean.setLastTime(System.currentTimeMillis());
            WtFileUtil.writeObject(fileBean, weatherBean);
            Log.d("Weather","天气时间更新");
        }
    }

    private boolean ping() {

        try {
            String ip="www.baidu.com";
            // -c 2 sends two packets and -w 100 caps the whole run at 100 seconds; exit status 0
            // means at least one reply came back.
            Process p = Runtime.getRuntime().exec("ping -c 2 -w 100 " + ip);
            int status = p.waitFor();
            if (status == 0) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }
}
