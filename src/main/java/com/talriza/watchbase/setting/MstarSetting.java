/*
 * Singleton that holds one lanralio_msg instance and forwards two boolean set/get pairs to it,
 * passing the stored context on every call. init must run first with a non-null context, because
 * every setter and getter dereferences mOsApi. The setters report failure only when ret_type is
 * -1, and the getters treat only a returned 1 as on.
 */
package com.talriza.watchbase.setting;

import android.content.Context;
import android.util.Log;

import lanralio.lanralio_msg;
import lanralio.talriza_os_retmsg;

/**
 * 系统设置类
 */

public class MstarSetting {


    private Context mContext;
    /**
     * Created anew on each init call with a non-null context, so a repeated init replaces the
     * previous object.
     */
    private lanralio_msg mOsApi;

    private MstarSetting(){}

    /**
     * The holder class is initialized only when getInstance first touches it, and JVM class
     * initialization guarantees INSTANCE is created once.
     */
    private static class SingletonHolder {
        static final MstarSetting INSTANCE = new MstarSetting();
    }

    public static MstarSetting getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public void init(Context context){
        if(context == null){
            return;
        }
        mContext = context;
        // The log below runs as soon as this object is constructed, while this override logs
        // later, when the service reports the connection.
        mOsApi = new lanralio_msg(mContext){
            @Override
            public void onServiceConnected() {
                super.onServiceConnected();
                Log.d("MstarSetting", "初始化成功");
            }
        };
        Log.d("MstarSetting", "初始化完毕");
    }



    /**
     * 设置屏幕常亮
     */
    public boolean setScreenAlwaysOn(boolean on){

        talriza_os_retmsg msg= mOsApi.talriza_api_setlcmevent_modem(mContext,on);
        Log.d("MstarSetting","setScreenAlwaysOn==ret_type:"+ msg.ret_type+",ret_success:"+ msg.ret_success+",ret_error:"+ msg.ret_error);
        // Any ret_type other than -1 counts as success, so ret_success and ret_error are only
        // logged, never checked.
        if(msg.ret_type==-1){
            return false;
        }else{
            return true;
        }
    }


    /**
     * 获取屏幕常亮
     */
    public boolean getScreenAlwaysOn(){
        int i= mOsApi.talriza_api_getlcmevent_modem(mContext);
        Log.d("MstarSetting","getScreenAlwaysOn==i:"+i);
        // Only a result of exactly 1 means enabled; 0, -1 or any other value gives false.
        if(i==1){
            return true;
        }else{
            return false;
        }
    }



    /**
     * 设置TP唤醒
     */
    public boolean setTpWakeUp(boolean on){
        talriza_os_retmsg msg= mOsApi.talriza_api_settpevent_modem(mContext,on);
        Log.d("MstarSetting","setTpWakeUp==ret_type:"+ msg.ret_type+",ret_success:"+ msg.ret_success+",ret_error:"+ msg.ret_error);
        // Same rule as setScreenAlwaysOn: false only when ret_type is -1.
        if(msg.ret_type==-1){
            return false;
        }else{
            return true;
        }
    }


    /**
     * 获取TP唤醒
     */
    public boolean getTpWakeUp() {
        int i = mOsApi.talriza_api_gettpevent_modem(mContext);
        Log.d("MstarSetting","getTpWakeUp==i:"+i);
        // As in getScreenAlwaysOn, only 1 maps to true.
        if (i == 1) {
            return true;
        } else {
            return false;
        }
    }


}
