/*
 * Maps BitmapData objects to rows of the BITMAP_DATA table for greenDAO, with a Long primary key
 * in the _id column. createTable and dropTable manage the schema. The bindValues pair writes an
 * entity's fields into insert or update statements, and readKey and readEntity rebuild keys and
 * entities from cursor rows. Column positions must match across Properties, the CREATE statement,
 * binding and reading, because each step addresses columns by number.
 */
package com.talriza.commonbase.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talriza.commonbase.database.bean.BitmapData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BITMAP_DATA".
*/
public class BitmapDataDao extends AbstractDao<BitmapData, Long> {

    public static final String TABLENAME = "BITMAP_DATA";

    /**
     * Properties of entity BitmapData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal. bindValues uses ordinal plus one and
         * readEntity uses offset plus ordinal, so Data, at ordinal 3, is bound at 4 and read at
         * offset + 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppName = new Property(1, String.class, "appName", false, "APP_NAME");
        public final static Property AppPkg = new Property(2, String.class, "appPkg", false, "APP_PKG");
        public final static Property Data = new Property(3, String.class, "data", false, "DATA");
    }

    public BitmapDataDao(DaoConfig config) {
        super(config);
    }

    public BitmapDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false it throws in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BITMAP_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"APP_NAME\" TEXT ," + // 1: appName
                "\"APP_PKG\" TEXT ," + // 2: appPkg
                "\"DATA\" TEXT );");  // 3: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BITMAP_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BitmapData entity) {
        // Statements are reused and null fields below are skipped. Without this clear, a skipped
        // parameter would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        // When id is null nothing is bound, so on insert SQLite chooses a rowid for the INTEGER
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
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BitmapData entity) {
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
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BitmapData readEntity(Cursor cursor, int offset) {
        BitmapData entity = new BitmapData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BitmapData entity, int offset) {
        // offset is where this entity's columns start in the cursor, so rows with other columns in
        // front can be read; with offset 2, id comes from column 2 and data from column 5.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppPkg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(BitmapData entity, long rowId) {
        // Writes the rowid SQLite assigned back onto the entity; an entity inserted with a null id
        // that became row 7 leaves here with id 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BitmapData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BitmapData entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
