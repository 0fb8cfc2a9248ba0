/*
 * Maps NotificationList entities to rows of the NOTIFICATION_LIST table on top of greenDAO's
 * AbstractDao, which calls these hooks during inserts, updates and queries. Writing goes through
 * bindValues, which fills statement parameters by column position. Reading goes through readKey
 * and readEntity, which take values from a cursor at the same positions. After an insert, the row
 * id SQLite assigned is written back into the entity by updateKeyAfterInsert. The column order in
 * Properties, the CREATE TABLE statement, the bind indexes and the cursor offsets must all agree.
 */
package com.talriza.commonbase.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talriza.commonbase.database.bean.NotificationList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOTIFICATION_LIST".
*/
public class NotificationListDao extends AbstractDao<NotificationList, Long> {

    public static final String TABLENAME = "NOTIFICATION_LIST";

    /**
     * Properties of entity NotificationList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the cursor offsets used in readEntity, and each ordinal plus one is
         * the bind index used in bindValues. IsBlacklist is a primitive boolean, so it has no null
         * state.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppName = new Property(1, String.class, "appName", false, "APP_NAME");
        public final static Property AppPkg = new Property(2, String.class, "appPkg", false, "APP_PKG");
        public final static Property IsBlacklist = new Property(3, boolean.class, "isBlacklist", false, "IS_BLACKLIST");
    }

    public NotificationListDao(DaoConfig config) {
        super(config);
    }

    public NotificationListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement can run against a database that already has the
        // table without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION_LIST\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"APP_NAME\" TEXT ," + // 1: appName
                "\"APP_PKG\" TEXT ," + // 2: appPkg
                "\"IS_BLACKLIST\" INTEGER NOT NULL );");  // 3: isBlacklist
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION_LIST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationList entity) {
        // Clearing first makes every parameter NULL, so a field skipped below is stored as NULL
        // instead of keeping the value bound for the previous entity.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so SQLite picks the next rowid for the INTEGER
        // PRIMARY KEY column.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(2, appName);
        }
        String appPkg = entity.getAppPkg();
        if (appPkg != null) {
            stmt.bindString(3, appPkg);
        }
        // The flag is always bound as 1 or 0, so the NOT NULL constraint on IS_BLACKLIST can never
        // fail.
        stmt.bindLong(4, entity.getIsBlacklist() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationList entity) {
        // This overload must bind the same values at the same indexes as the DatabaseStatement
        // overload above.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(2, appName);
        }
        String appPkg = entity.getAppPkg();
        if (appPkg != null) {
            stmt.bindString(3, appPkg);
        }
        stmt.bindLong(4, entity.getIsBlacklist() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Every read is shifted by offset, so this entity's columns can start anywhere in the
        // cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NotificationList readEntity(Cursor cursor, int offset) {
        NotificationList entity = new NotificationList();
        // Creates an empty entity and fills it through the overload below, so the column mapping
        // lives in one place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NotificationList entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppPkg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Any non-zero value reads back as true, mirroring the 1/0 written in bindValues.
        entity.setIsBlacklist(cursor.getShort(offset + 3) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(NotificationList entity, long rowId) {
        // Copies the assigned row id into the entity. For example, an insert with a null id that
        // gets rowId 7 leaves getId() returning 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NotificationList entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NotificationList entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
