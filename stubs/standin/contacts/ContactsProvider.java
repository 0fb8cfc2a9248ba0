package standin.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the system contacts provider (authority com.android.contacts), which Robolectric
 * lacks: raw contacts and their data rows in SQLite, with the contacts, phones and emails views
 * that the code reads (a contact is its raw contact; its display name is its name row). Registered
 * by the tests as the host would.
 */
public class ContactsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.android.cursor.item/email_v2";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data2 TEXT)");
                db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, (SELECT d.data1 FROM data d"
                        + " WHERE d.raw_contact_id = r._id AND d.mimetype = 'vnd.android.cursor.item/name') AS display_name"
                        + " FROM raw_contacts r");
                db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contact_id AS contact_id,"
                        + " data1 AS number, (SELECT c.display_name FROM contacts c WHERE c._id = raw_contact_id) AS display_name"
                        + " FROM data");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String table = segments.get(0);
        String kind = null;
        if (table.equals("data")) {
            table = "data_view";
            // Any second segment but phones reads email rows, so data/postals answers with emails,
            // where the system provider gives postal addresses.
            if (segments.size() > 1) kind = segments.get(1).equals("phones") ? PHONE : EMAIL;
        } else if (table.equals("phone_lookup")) {
            table = "data_view";
            kind = PHONE;
            // The number must equal data1 exactly, where the system provider's phone lookup also
            // matches a number written with spaces or in another format.
            selection = "number = ?";
            selectionArgs = new String[]{segments.get(1)};
        } else if (!table.equals("contacts") && !table.equals("raw_contacts")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (kind != null) {
            List<String> args = new ArrayList<>();
            args.add(kind);
            if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
            selection = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
            selectionArgs = args.toArray(new String[0]);
        }
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!table.equals("raw_contacts") && !table.equals("data")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = helper.getWritableDatabase().insert(table, table.equals("raw_contacts") ? "_id" : null, values);
        // Nothing is notified on insert, update or delete, unlike the system provider, so a
        // registered ContentObserver never hears of a change.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
