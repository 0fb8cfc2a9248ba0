/*
 * Static PackageManager helpers: look up an app's label, list installed packages as
 * ApplicationInformation, and start an explicit activity in a new task.
 */
package com.talriza.commonbase.application.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talriza.commonbase.application.bean.ApplicationInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息
 */
public class ApplicationUtils {

    /**
     * The app's label, or null when the package is not installed or null.
     */
    public static String getAppName(Context context, String pkg) {
        if (pkg == null) return null;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            // getApplicationLabel falls back to the package name when the app sets no label.
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static List<ApplicationInformation> queryAppInfo(Context context) {
        List<ApplicationInformation> infos = new ArrayList<>();
        // Flag 0 asks only for basic PackageInfo; on Android 11 and later the list holds only
        // packages visible to this app.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            infos.add(new ApplicationInformation(info.packageName, info.versionName));
        }
        return infos;
    }

    /**
     * Throws ActivityNotFoundException when the activity is not there.
     */
    public static void startApplication(Context context, String pkg, String activityClass) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, activityClass));
        // Needed because the context may not be an Activity; starting an activity from an
        // application or service context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
