/*
 * Looks up a contact's display name for a phone number through the contacts PhoneLookup provider.
 */
package com.talriza.commonbase.notification.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * 通讯录工具
 */
public class Util {

    /**
     * The contact's name for a phone number, or "" when the number is not a contact.
     */
    public static String getContactName(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return "";
        // Uri.encode escapes characters such as '+' and '#' so the number stays a single path
        // segment of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                return name == null ? "" : name;
            }
        } catch (RuntimeException e) {
            // A RuntimeException, such as a SecurityException when contacts permission is missing,
            // is turned into "".
            return "";
        } finally {
            // The finally block runs even after the early returns above, so the cursor is always
            // closed.
            if (cursor != null) cursor.close();
        }
        return "";
    }
}
