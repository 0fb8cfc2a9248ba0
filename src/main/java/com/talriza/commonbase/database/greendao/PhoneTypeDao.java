/*
 * Maps PhoneType entities to the two-column PHONE_TYPE table for greenDAO's AbstractDao. Writes go
 * through bindValues, which binds parameters at column index plus one. Reads go through readKey
 * and readEntity, which use cursor offsets equal to the column index. After an insert, the row id
 * is copied back into the entity. Properties, the CREATE TABLE statement and both bind overloads
 * must keep the same column order.
 */
package com.talriza.commonbase.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talriza.commonbase.database.bean.PhoneType;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PHONE_TYPE".
*/
public class PhoneTypeDao extends AbstractDao<PhoneType, Long> {

    public static final String TABLENAME = "PHONE_TYPE";

    /**
     * Properties of entity PhoneType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the _id primary key, read at cursor offset 0 and bound at index 1.
         * SystemType is ordinal 1, read at offset 1 and bound at index 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SystemType = new Property(1, String.class, "systemType", false, "SYSTEM_TYPE");
    }

    public PhoneTypeDao(DaoConfig config) {
        super(config);
    }

    public PhoneTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, creating the table is skipped when it already exists instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PHONE_TYPE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SYSTEM_TYPE\" TEXT );");  // 1: systemType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHONE_TYPE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PhoneType entity) {
        // Clearing the bindings resets all parameters to NULL, so an entity with a null field
        // never inherits the previous entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so SQLite assigns the next rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // A null systemType is stored as NULL, and readEntity turns it back into null.
        String systemType = entity.getSystemType();
        if (systemType != null) {
            stmt.bindString(2, systemType);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PhoneType entity) {
        // This overload must stay identical in order and indexes to the DatabaseStatement overload
        // above.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String systemType = entity.getSystemType();
        if (systemType != null) {
            stmt.bindString(2, systemType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and the key is always its
        // first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PhoneType readEntity(Cursor cursor, int offset) {
        PhoneType entity = new PhoneType();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PhoneType entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // SQL NULL is checked first so it comes back as a Java null.
        entity.setSystemType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected final Long updateKeyAfterInsert(PhoneType entity, long rowId) {
        // Example: an insert of an entity with a null id that returns rowId 12 sets its id to 12,
        // which is also the returned key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PhoneType entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PhoneType entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
