/*
 * Wraps the hidden per-user Context methods. It resolves a UserHandle constant by reflection, then
 * starts or binds a service as that user, logging and swallowing failures.
 */
package com.talriza.commonbase.application.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.UserHandle;
import android.util.Log;

/**
 * 以指定用户启动、绑定服务 (hidden multi-user APIs)
 */
public class ServiceUtils {
    private static final String TAG = "ServiceUtils";

    /**
     * The hidden static UserHandle field of that name, or null.
     */
    public static UserHandle getUserHandle(String fieldName) {
        try {
            // A static field, so get(null); a missing name or blocked access is logged and null is
            // returned.
            return (UserHandle) UserHandle.class.getField(fieldName).get(null);
        } catch (Exception e) {
            Log.e(TAG, "getUserHandle: " + fieldName, e);
            return null;
        }
    }

    public static void startServiceAsUser(Context context, Intent intent, UserHandle user) {
        try {
            // Failures are only logged; the caller gets neither a result nor an exception.
            context.startServiceAsUser(intent, user);
        } catch (SecurityException | IllegalStateException e) {
            Log.e(TAG, "startServiceAsUser", e);
        }
    }

    public static void bindServiceAsUser(Context context, Intent intent, ServiceConnection conn, int flags, UserHandle user) {
        try {
            // The boolean result of bindServiceAsUser is dropped, so callers learn of success only
            // through conn.
            context.bindServiceAsUser(intent, conn, flags, user);
        } catch (SecurityException | IllegalStateException e) {
            Log.e(TAG, "bindServiceAsUser", e);
        }
    }
}
