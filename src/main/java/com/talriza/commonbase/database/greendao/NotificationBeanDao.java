/*
 * Maps NotificationBean objects to rows of NOTIFICATION_BEAN for greenDAO; each holds a
 * notification's ids, text, icon, time, package, read and clearable flags, a bitmap string and
 * launch data. createTable and dropTable manage the table, and the two bindValues methods fill
 * prepared statements with identical mappings. readKey and readEntity rebuild from a cursor, and
 * updateKeyAfterInsert stores the assigned rowid. Primitive fields map to NOT NULL columns and are
 * always bound, while object fields are nullable and skipped when null. Column order and
 * nullability must therefore match across Properties, the CREATE statement, binding and reading.
 */
package com.talriza.commonbase.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talriza.commonbase.database.bean.NotificationBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOTIFICATION_BEAN".
*/
public class NotificationBeanDao extends AbstractDao<NotificationBean, Long> {

    /**
     * The same name appears in the CREATE and DROP statements below, where it is written out
     * rather than taken from this constant.
     */
    public static final String TABLENAME = "NOTIFICATION_BEAN";

    /**
     * Properties of entity NotificationBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the cursor position relative to offset and is one less than the statement
         * parameter index: IntentUri, at ordinal 15, is bound at 16 and read at offset + 15.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NotificationId = new Property(1, int.class, "notificationId", false, "NOTIFICATION_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property IconAddress = new Property(5, String.class, "iconAddress", false, "ICON_ADDRESS");
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
        public final static Property NotificationKey = new Property(7, String.class, "notificationKey", false, "NOTIFICATION_KEY");
        public final static Property PkgName = new Property(8, String.class, "pkgName", false, "PKG_NAME");
        public final static Property AppName = new Property(9, String.class, "appName", false, "APP_NAME");
        public final static Property IsRead = new Property(10, boolean.class, "isRead", false, "IS_READ");
        public final static Property IsClearable = new Property(11, boolean.class, "isClearable", false, "IS_CLEARABLE");
        public final static Property Bitmap64 = new Property(12, String.class, "bitmap64", false, "BITMAP64");
        public final static Property Action = new Property(13, String.class, "action", false, "ACTION");
        public final static Property ComponentClassName = new Property(14, String.class, "componentClassName", false, "COMPONENT_CLASS_NAME");
        public final static Property IntentUri = new Property(15, String.class, "intentUri", false, "INTENT_URI");
    }

    public NotificationBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * The second constructor links the DAO to a session, while the first uses the config alone.
     */
    public NotificationBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false it
        // throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The int, long and boolean fields get NOT NULL INTEGER columns, matching Java primitives
        // that cannot be null; booleans are stored as 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NOTIFICATION_ID\" INTEGER NOT NULL ," + // 1: notificationId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"TITLE\" TEXT ," + // 3: title
                "\"CONTENT\" TEXT ," + // 4: content
                "\"ICON_ADDRESS\" TEXT ," + // 5: iconAddress
                "\"TIME\" INTEGER NOT NULL ," + // 6: time
                "\"NOTIFICATION_KEY\" TEXT ," + // 7: notificationKey
                "\"PKG_NAME\" TEXT ," + // 8: pkgName
                "\"APP_NAME\" TEXT ," + // 9: appName
                "\"IS_READ\" INTEGER NOT NULL ," + // 10: isRead
                "\"IS_CLEARABLE\" INTEGER NOT NULL ," + // 11: isClearable
                "\"BITMAP64\" TEXT ," + // 12: bitmap64
                "\"ACTION\" TEXT ," + // 13: action
                "\"COMPONENT_CLASS_NAME\" TEXT ," + // 14: componentClassName
                "\"INTENT_URI\" TEXT );");  // 15: intentUri
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationBean entity) {
        // This must come first because statements are reused: skipped null strings then bind as
        // NULL rather than keeping the previous notification's value.
        stmt.clearBindings();

        // A null id leaves the primary key unbound, so SQLite chooses the rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound unconditionally, so their NOT NULL columns always receive a
        // value; the int is widened to long for bindLong.
        stmt.bindLong(2, entity.getNotificationId());
        stmt.bindLong(3, entity.getType());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        String iconAddress = entity.getIconAddress();
        if (iconAddress != null) {
            stmt.bindString(6, iconAddress);
        }
        // The long is stored unchanged; the column keeps whatever unit the caller put into the
        // field.
        stmt.bindLong(7, entity.getTime());
        String notificationKey = entity.getNotificationKey();
        if (notificationKey != null) {
            stmt.bindString(8, notificationKey);
        }
        String pkgName = entity.getPkgName();
        if (pkgName != null) {
            stmt.bindString(9, pkgName);
        }
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(10, appName);
        }
        // Booleans become 1 or 0; for example, a notification with isRead false stores 0 in
        // IS_READ.
        stmt.bindLong(11, entity.getIsRead() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsClearable() ? 1L: 0L);
        String bitmap64 = entity.getBitmap64();
        if (bitmap64 != null) {
            stmt.bindString(13, bitmap64);
        }
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(14, action);
        }
        String componentClassName = entity.getComponentClassName();
        if (componentClassName != null) {
            stmt.bindString(15, componentClassName);
        }
        String intentUri = entity.getIntentUri();
        if (intentUri != null) {
            stmt.bindString(16, intentUri);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationBean entity) {
        // This is the same mapping as the DatabaseStatement overload above, for the platform
        // SQLiteStatement; any change must be made to both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNotificationId());
        stmt.bindLong(3, entity.getType());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        String iconAddress = entity.getIconAddress();
        if (iconAddress != null) {
            stmt.bindString(6, iconAddress);
        }
        stmt.bindLong(7, entity.getTime());
        String notificationKey = entity.getNotificationKey();
        if (notificationKey != null) {
            stmt.bindString(8, notificationKey);
        }
        String pkgName = entity.getPkgName();
        if (pkgName != null) {
            stmt.bindString(9, pkgName);
        }
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(10, appName);
        }
        stmt.bindLong(11, entity.getIsRead() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsClearable() ? 1L: 0L);
        String bitmap64 = entity.getBitmap64();
        if (bitmap64 != null) {
            stmt.bindString(13, bitmap64);
        }
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(14, action);
        }
        String componentClassName = entity.getComponentClassName();
        if (componentClassName != null) {
            stmt.bindString(15, componentClassName);
        }
        String intentUri = entity.getIntentUri();
        if (intentUri != null) {
            stmt.bindString(16, intentUri);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check maps a NULL key to null instead of reading it as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NotificationBean readEntity(Cursor cursor, int offset) {
        // The overload below does the actual filling, so both read paths share one mapping.
        NotificationBean entity = new NotificationBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NotificationBean entity, int offset) {
        // offset is the cursor index of this entity's first column. With offset 0, id is column 0
        // and intentUri column 15; with offset 5 they move to 5 and 20.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // No isNull check is needed here because this NOT NULL column always holds a value.
        entity.setNotificationId(cursor.getInt(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIconAddress(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setNotificationKey(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPkgName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAppName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Any nonzero value reads as true, so the 1 written by bindValues comes back true and 0
        // comes back false.
        entity.setIsRead(cursor.getShort(offset + 10) != 0);
        entity.setIsClearable(cursor.getShort(offset + 11) != 0);
        entity.setBitmap64(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAction(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setComponentClassName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIntentUri(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }

    @Override
    protected final Long updateKeyAfterInsert(NotificationBean entity, long rowId) {
        // Copies the rowid back: a notification inserted with a null id that landed in row 42 now
        // has id 42, letting later updates target its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NotificationBean entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NotificationBean entity) {
        // A null id marks the entity as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows changed entities to be written back with UPDATE statements keyed on _id.
        return true;
    }

}
