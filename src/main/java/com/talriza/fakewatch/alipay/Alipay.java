/*
 * Keeps one process-wide connection to the payment code service and turns the code it returns into
 * barcode and QR images. initAlipay starts the service and binds to it for the current user. The
 * inner connection stores the remote interface on connect and clears it on disconnect, passing
 * both events through mListener to the listener set by setOnOnAlipayConnectionListener.
 * getScanCode and isBinded query that interface. If it is missing or a call fails, they rebind
 * through autoInit and report null or false, so a value only arrives on a later call. onDestroy
 * unbinds and stops the service.
 */
package com.talriza.fakewatch.alipay;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.talriza.alipay.AliPayCodeInterface;
import com.talriza.commonbase.application.common.ApplicationUtils;
import com.talriza.commonbase.application.common.ServiceUtils;
import com.talriza.commonbase.communication.utils.CommonServiceConnection;
import com.talriza.commonbase.zxing.encoding.EncodeUtils;

public class Alipay {
    private static final String TAG = "Alipay";
    private AliPayCodeInterface mAlipayCodeInterface;
    private Intent mAlipayIntent;
    private AlipayConnection mAlipayConnection;
    private Context mContext;
    private CommonServiceConnection.OnServiceConnectedListener mServiceConnectedListener;
    /**
     * Fixed relay handed to each new AlipayConnection, so the outside listener can be set or
     * replaced before or after binding.
     */
    private CommonServiceConnection.OnServiceConnectedListener mListener = new CommonServiceConnection.OnServiceConnectedListener() {
        @Override
        public void onServiceConnected() {
            if (mServiceConnectedListener != null) {
                mServiceConnectedListener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected() {
            if (mServiceConnectedListener != null) {
                mServiceConnectedListener.onServiceDisconnected();
            }
        }
    };

    /**
     * Created eagerly; its fields stay empty until initAlipay is given a Context.
     */
    private static final Alipay ourInstance = new Alipay();

    public static Alipay getInstance() {
        return ourInstance;
    }

    private Alipay() {
    }

    /**
     * 启动并绑定支付宝码服务
     */
    public void initAlipay(Context context) {
        mContext = context;
        mAlipayIntent = new Intent();
        mAlipayIntent.setAction("com.liuqing.alipaycodeservice");
        mAlipayIntent.setPackage("com.talriza.alipay");
        mAlipayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAlipayConnection = new AlipayConnection();
        mAlipayConnection.setOnServiceConnectedListener(mListener);
        UserHandle currentUserHandle = ServiceUtils.getUserHandle("CURRENT_OR_SELF");
        // Starting the service as well as binding it keeps it running after an unbind until
        // onDestroy calls stopService. Both calls use the same user handle.
        ServiceUtils.startServiceAsUser(mContext, mAlipayIntent, currentUserHandle);
        ServiceUtils.bindServiceAsUser(mContext, mAlipayIntent, mAlipayConnection, Context.BIND_AUTO_CREATE, currentUserHandle);
        Log.i(TAG, "initAlipay: " + currentUserHandle);
    }

    /**
     * Rebinds only after initAlipay has stored a Context. The old connection is unbound first,
     * then initAlipay builds a fresh connection and starts the service again. onDestroy leaves
     * mContext set, so a later query rebinds.
     */
    private void autoInit() {
        if (mContext != null) {
            if (mAlipayConnection != null) mContext.unbindService(mAlipayConnection);
            initAlipay(mContext);
        }
    }

    public void setOnOnAlipayConnectionListener(CommonServiceConnection.OnServiceConnectedListener listener) {
        mServiceConnectedListener = listener;
    }

    /**
     * 获取显示支付条码的图片
     *
     * @return Bitmap
     */
    public Bitmap getBarImage(int width, int height) throws RemoteException {
        if (isBinded()) {//已经绑定
            // getScanCode is called twice here, so the null check and the encoded value come from
            // two separate remote calls.
            if (getScanCode() != null) {
                return EncodeUtils.createBarImage(getScanCode(), width, height, Color.WHITE);
            }
        }
        return null;
    }

    /**
     * 获取显示支付二维码的图片
     *
     * @return Bitmap
     */
    public Bitmap getQRImage(Bitmap orign, int width, int height) throws RemoteException {
        if (isBinded()) {//已经绑定
            if (getScanCode() != null) {
                return EncodeUtils.createQRImage(getScanCode(), 1, orign, width, height, Color.WHITE);
            }
        }
        return null;
    }

    /**
     * 获取支付金额绑定支付宝可用码
     *
     * @return 可用码的字符串
     */
    public String getScanCode() throws RemoteException {
        // Not connected yet or disconnected: a rebind starts and null returns at once. The code
        // becomes available on a later call, after onServiceConnected has run.
        if (mAlipayCodeInterface == null) {
            autoInit();
            return null;
        }
        try {
            Log.d(TAG, "getScanCode");
            return mAlipayCodeInterface.getCode();
        } catch (Exception e) {
            Log.e(TAG, "getScanCode: " + e.toString());
            autoInit();
        }
        return null;
    }

    /**
     * 查询支付宝是否绑定成功
     *
     * @return 是否绑定成功的boolean值
     */
    public boolean isBinded() throws RemoteException {
        // Same recovery as getScanCode: a missing interface or a failed call triggers autoInit and
        // reports false.
        if (mAlipayCodeInterface == null) {
            autoInit();
            return false;
        }
        try {
            return mAlipayCodeInterface.isBound();
        } catch (Exception e) {
            Log.e(TAG, "isBinded: " + e.toString());
            autoInit();
            return false;
        }
    }

    public void startAlipay(Context context) throws ActivityNotFoundException {
        try {
            ApplicationUtils.startApplication(context, "com.talriza.alipay", "com.talriza.alipay.ui.WatchDemoMainActivity");
        } catch (ActivityNotFoundException e) {
            // The caught exception is replaced by a new one with no message, so callers see only
            // its type.
            throw new ActivityNotFoundException();
        }
    }

    public void onDestroy(Context context) {
        // Unbinds through the given context. Both fields are nulled, so a second call does nothing
        // and autoInit does not unbind again.
        if (null != mAlipayConnection) {
            context.unbindService(mAlipayConnection);
            mAlipayConnection = null;
        }
        if (null != mAlipayIntent) {
            context.stopService(mAlipayIntent);
            mAlipayIntent = null;
        }
    }

    private class AlipayConnection extends CommonServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "alipay: 建立服务的连接");
            // getScanCode and isBinded use this wrapped binder until a disconnect clears it.
            mAlipayCodeInterface = AliPayCodeInterface.Stub.asInterface(service);
            if (mOnServiceConnectedListener != null) {
                mOnServiceConnectedListener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "alipay: 断开服务的连接");
            // Clearing the interface makes the next getScanCode or isBinded call rebind through
            // autoInit.
            mAlipayCodeInterface = null;
            if (mOnServiceConnectedListener != null) {
                mOnServiceConnectedListener.onServiceDisconnected();
            }
        }
    }
}
