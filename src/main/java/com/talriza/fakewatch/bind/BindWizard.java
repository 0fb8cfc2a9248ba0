/*
 * Drives watch pairing on top of MatchingConnection and keeps a persistent paired flag through
 * BtUtils under the key isBind. Setting the QR listener also starts the connection. Once that
 * listener fires, getQRCodeBitmap can encode the advertise data, and completeBind marks the device
 * as paired.
 */
package com.talriza.fakewatch.bind;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Log;

import com.talriza.commonbase.communication.bluetooth.utils.BtUtils;
import com.talriza.commonbase.zxing.matchconnect.MatchingConnection;

public class BindWizard {
    private static final String TAG = "BindWizard";
    private final String isBindKey = "isBind";

    private final MatchingConnection mMatchingConnection;
    private final Context mContext;

    public BindWizard(Context context) {
        this.mContext = context;
        mMatchingConnection = new MatchingConnection(mContext);
    }

    /**
     * Reads false until completeBind has stored true.
     */
    public boolean isBind() {
        return BtUtils.getBoolean(mContext, isBindKey, false);
    }

    public Bitmap getQRCodeBitmap(Bitmap orign) {
        return mMatchingConnection.getBindQRCode(orign);
    }

    public void setOnGetQRCodeBitmapListener(MatchingConnection.OnGetQRCodeBitmapListener qrCodeBitmapListener) {
        mMatchingConnection.setOnGetQRCodeBitmapListener(qrCodeBitmapListener);
        // init runs after the listener is set because MatchingConnection calls it without a null
        // check when the service connects.
        mMatchingConnection.init();
    }

    public void completeBind() {
        BtUtils.putBoolean(mContext, isBindKey, true);
    }

    public int getPhoneType() {
        String phoneType = Settings.System.getString(mContext.getContentResolver(), "push_phoneType");
        Log.w(TAG, "getPhoneType: phone type = " + phoneType);
        // Null, and any value other than the exact, case-sensitive Android or iPhone, both give 2.
        // Android gives 0 and iPhone gives 1.
        if (phoneType == null) {
            return 2;
        }
        switch (phoneType) {
            case "Android":
                return 0;
            case "iPhone":
                return 1;
            default:
                return 2;
        }
    }
}
