/*
 * Full-screen alert dialog that inflates a caller-given layout, shows SMS text in tv_sms_content
 * and closes when ib_confirm is pressed. Its window becomes a system alert that turns the screen
 * on, shows over the lock screen and keeps the screen on while open. The text is applied only in
 * onCreate, so setSmsContent must be called before the dialog is first shown.
 */
package com.talriza.commonbase.notification.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talriza.commonbase.R;
import com.talriza.commonbase.application.image.BitmapDrawableUtils;
import com.talriza.commonbase.application.watch.ThemeUtils;

public class SmsDialog extends AlertDialog{
    private static final String TAG = "SmsDialog";
    private String smsContent;
    private int mLayoutId;


    public SmsDialog(Context context,int layoutId) {
        super(context);
        // Empty text is shown when setSmsContent is never called.
        smsContent = "";
        mLayoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain ib_confirm and tv_sms_content, since both are looked up below
        // and used without null checks.
        View rootView = View.inflate(getContext(), mLayoutId, null);


        setContentView(rootView);
        setCanceledOnTouchOutside(false);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        Window window = getWindow();
        Log.d(TAG, "onCreate: "+window);
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Sized to the full display in pixels.
            lp.height = dm.heightPixels;
            lp.width = dm.widthPixels;
            // 设置为系统弹出窗口类型
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // 设置弹出窗口参数
            window.setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        ImageButton ibConfirm = findViewById(R.id.ib_confirm);

        ViewGroup.LayoutParams layoutParams = ibConfirm.getLayoutParams();
        // Raw pixel values, not dp.
        layoutParams.width = 60;
        layoutParams.height = 60;
        ibConfirm.setLayoutParams(layoutParams);

        ibConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // On this product the button grows to 78 pixels and gets pressed and normal drawables
        // tinted with the current primary color; the same LayoutParams object is reused.
        if(ThemeUtils.isProductG7()){
            layoutParams.width = 78;
            layoutParams.height = 78;
            ibConfirm.setLayoutParams(layoutParams);
            ibConfirm.setBackground(BitmapDrawableUtils.generatePressedSelector(
                    BitmapDrawableUtils.getTintDrawable(
                            ContextCompat.getDrawable(getContext(), R.drawable.g7_sms_ok_pressed),
                            BitmapDrawableUtils.getStateList(ThemeUtils.getCurrentPrimaryColor())
                    ),

                    BitmapDrawableUtils.getTintDrawable(
                            ContextCompat.getDrawable(getContext(), R.drawable.g7_sms_ok_normal),
                            BitmapDrawableUtils.getStateList(ThemeUtils.getCurrentPrimaryColor())
                    )));

        }

        TextView tvSmsContent = findViewById(R.id.tv_sms_content);
        // Set once here; later calls to setSmsContent do not update a dialog that has already been
        // created.
        tvSmsContent.setText(smsContent);
        Log.d(TAG, "onCreate: "+smsContent);
    }


    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }


}
