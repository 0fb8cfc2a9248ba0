/*
 * Background export of one workout. doInBackground reads the session's segments and nodes from the
 * database, writes them as JSON, zips the file and returns the id. onPostExecute then announces
 * the id on the main thread. A null result, caused by a database or file error, means no broadcast
 * is sent.
 */
package com.talriza.watchbase.service.sportservice.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.talriza.commonbase.communication.utils.GsonUtil;
import com.talriza.watchbase.service.sportservice.bean.PartSport;
import com.talriza.watchbase.service.sportservice.bean.SportNodeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单次运动导出: writes a session's parts and nodes as JSON to SPORT_TXT/<id>.txt, zips it to
 * SPORT_ZIP/<id>.zip on external storage and announces it inside this app with a local
 * com.talriza.pass_single_sport broadcast, extra "id". Parameters: the sport id, and whether it
 * is part of a batch.
 */
public class UploadSportUtil extends AsyncTask<String, Void, String> {
    private static final String TAG = "UploadSportUtil";
    private final Context mContext;

    public UploadSportUtil(Context context) {
        // Only the application context is kept, so the task does not hold on to a service that has
        // already stopped.
        mContext = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(String... params) {
        String id = params[0];
        DbUtils db = SportDBHelper.init(mContext);
        try {
            // With desc false, rows come back in ascending id order. The filter column names are
            // the bean field names.
            List<PartSport> parts = db.findAll(Selector.from(PartSport.class).where("part_belongid", "=", id).orderBy("id", false));
            List<SportNodeInfo> nodes = db.findAll(Selector.from(SportNodeInfo.class).where("belongid", "=", id).orderBy("id", false));
            Map<String, Object> sport = new HashMap<>();
            sport.put("id", id);
            sport.put("parts", parts);
            sport.put("nodes", nodes);
            File root = Environment.getExternalStorageDirectory();
            File txt = new File(root, "SPORT_TXT" + File.separator + id + ".txt");
            // Creates SPORT_TXT if needed. An earlier export of the same id is overwritten, not
            // appended to.
            txt.getParentFile().mkdirs();
            // The stream closes before zipping, so the zip reads the complete file.
            try (FileOutputStream out = new FileOutputStream(txt)) {
                out.write(GsonUtil.toJson(sport).getBytes("UTF-8"));
            }
            CompressUtil.zip(txt, new File(root, "SPORT_ZIP" + File.separator + id + ".zip"));
            return id;
        } catch (DbException | IOException e) {
            // Both query and file errors end here. Returning null suppresses the broadcast.
            Log.e(TAG, "doInBackground: " + id, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String id) {
        if (id != null) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.talriza.pass_single_sport").putExtra("id", id));
        }
    }
}
