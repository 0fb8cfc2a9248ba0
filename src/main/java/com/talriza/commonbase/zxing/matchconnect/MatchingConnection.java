/*
 * Builds and reads the pairing QR code for the watch. init gets the shared AidlCommunicate
 * instance, registers the connection listener and starts the AIDL link. When the service connects
 * with non-empty advertise data, that data is kept and the caller's OnGetQRCodeBitmapListener is
 * told that a QR code can now be made. getBindQRCode encodes a download URL that carries the data
 * as its mac parameter, and decodeMac and decodeDownloadURL split a scanned string of that form
 * back into its parts.
 */
package com.talriza.commonbase.zxing.matchconnect;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.talriza.commonbase.communication.aidl.AidlCommunicate;
import com.talriza.commonbase.zxing.encoding.EncodeUtils;

public class MatchingConnection {
    private final String TAG = "MatchingConnection";

    private Context mContext;
    /**
     * Stays null until a connection reports non-empty advertise data; getBindQRCode then embeds
     * the text null.
     */
    private String mAdvertiserData;
    private AidlCommunicate mAidlCommunicate;

    /**
     * 跟穿戴式手表通讯的AIDL的连接类
     */
    private AidlCommunicate.WatchServiceConnectListener watchServiceConnectListener = new AidlCommunicate.WatchServiceConnectListener() {
        @Override
        public void onAidlServiceConnected() {
            Log.i(TAG, "onAidlServiceConnected: MatchingConnection");
            if (mAidlCommunicate != null) {
                String advertiser = mAidlCommunicate.getAdvertiseData();
                Log.d(TAG, "onAidlServiceConnected: " + advertiser);
                // Null or empty data keeps the previous value and sends no callback for this
                // connection.
                if (advertiser != null && !advertiser.equals("")) {
                    mAdvertiserData = advertiser;
                    Log.v(TAG, "init: " + mAdvertiserData);
                    // Called without a null check, so setOnGetQRCodeBitmapListener has to run
                    // before the service connects.
                    mOnGetQRCodeBitmapListener.onOnGetQRCodeBitmap();
                }
            } else {
                Log.d(TAG, "onAidlServiceConnected: mAidlCommunicate = null");
            }
        }

        @Override
        public void onAidlServiceDisconnected() {
            Log.w(TAG, "onAidlServiceDisconnected: MatchingConnection");
        }
    };


    public MatchingConnection(Context context) {
        this.mContext = context;
    }

    /**
     * 初始化，必须用这个方法才能开始流程
     */
    public void init() {
        Log.d(TAG, "init: MatchingConnection");
        mAidlCommunicate = AidlCommunicate.getInstance();
        mAidlCommunicate.setAidlServiceConnectListener(watchServiceConnectListener);
        mAidlCommunicate.initAIDL(mContext);
    }

    /**
     * 获取绑定二维码
     *
     * @param orign 负责lgo的bitmap
     * @return 生成好的二维码
     */
    public Bitmap getBindQRCode(Bitmap orign) {
        Log.v(TAG, "getBindQRCode: " + mAdvertiserData);
        String info = "http://download.example/app" + "?mac=" + mAdvertiserData;
        return EncodeUtils.createQRImage(info, 1, orign);
    }

    /**
     * @param info 解析二维码传进来的字符串
     * @return Mac地址
     */
    public String decodeMac(String info) {
        try {
            String[] infoSplit = info.split("\\?");
            String urlHead = infoSplit[1].substring(0, 4);
            if (urlHead.equals("mac=")) {
                String macAdd = infoSplit[1].substring(4);
                return macAdd;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * @param info 解析二维码传进来的字符串
     * @return 解析二维码上的URL，用于下载程序
     */
    public String decodeDownloadURL(String info) {
        try {
            String[] infoSplit = info.split("\\?");
            // With no question mark the whole string comes back, so only null input reaches the
            // catch.
            String url = infoSplit[0];
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    public interface OnGetQRCodeBitmapListener {
        void onOnGetQRCodeBitmap();
    }

    private OnGetQRCodeBitmapListener mOnGetQRCodeBitmapListener;

    public void setOnGetQRCodeBitmapListener(OnGetQRCodeBitmapListener onGetQRCodeBitmapListener) {
        mOnGetQRCodeBitmapListener = onGetQRCodeBitmapListener;
    }
}
