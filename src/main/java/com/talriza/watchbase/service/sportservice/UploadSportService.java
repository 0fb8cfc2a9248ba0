/*
 * Started-only service that launches one export task per start request and then ends.
 */
package com.talriza.watchbase.service.sportservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talriza.watchbase.service.sportservice.utils.UploadSportUtil;

/**
 * 运动上传服务: exports and hands on the sport given as extra "sportid" ("isbatch" marks a batch).
 */
public class UploadSportService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("sportid") != null) {
            // AsyncTask parameters are all strings, so the batch flag travels as "true" or
            // "false".
            new UploadSportUtil(this).execute(intent.getStringExtra("sportid"),
                    String.valueOf(intent.getBooleanExtra("isbatch", false)));
        }
        // The service stops as soon as the task is launched. The task keeps only the application
        // context and carries on in the background. START_NOT_STICKY keeps a killed service from
        // being restarted with a null intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
