/*
 * Maps WaterClock entities to the WATER_CLOCK table for greenDAO's AbstractDao. bindValues writes
 * the open flag, the interval and the remind time by column position. readEntity reads them back
 * from the same cursor positions. updateKeyAfterInsert copies the row id SQLite assigned back into
 * the entity. Properties, the CREATE TABLE columns, the bind indexes and the cursor offsets must
 * change together.
 */
package com.talriza.commonbase.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talriza.commonbase.database.bean.WaterClock;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WATER_CLOCK".
*/
public class WaterClockDao extends AbstractDao<WaterClock, Long> {

    public static final String TABLENAME = "WATER_CLOCK";

    /**
     * Properties of entity WaterClock.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * isOpen and drinkWaterInterval are primitives, so they are always written and their
         * columns are NOT NULL. remindTime is a String and may be null.
         */
        public final static Property IsOpen = new Property(1, boolean.class, "isOpen", false, "IS_OPEN");
        public final static Property DrinkWaterInterval = new Property(2, int.class, "drinkWaterInterval", false, "DRINK_WATER_INTERVAL");
        public final static Property RemindTime = new Property(3, String.class, "remindTime", false, "REMIND_TIME");
    }

    public WaterClockDao(DaoConfig config) {
        super(config);
    }

    public WaterClockDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, running this on a database that already has the table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WATER_CLOCK\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IS_OPEN\" INTEGER NOT NULL ," + // 1: isOpen
                "\"DRINK_WATER_INTERVAL\" INTEGER NOT NULL ," + // 2: drinkWaterInterval
                "\"REMIND_TIME\" TEXT );");  // 3: remindTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WATER_CLOCK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WaterClock entity) {
        // Clearing makes the id and remindTime parameters NULL whenever those fields are null, so
        // no value carries over from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The flag is stored as 1 or 0 and is always bound, which satisfies IS_OPEN NOT NULL.
        stmt.bindLong(2, entity.getIsOpen() ? 1L: 0L);
        // The interval is bound as a long, for example 30 is bound as 30L, and readEntity narrows
        // it back with getInt.
        stmt.bindLong(3, entity.getDrinkWaterInterval());
        String remindTime = entity.getRemindTime();
        if (remindTime != null) {
            stmt.bindString(4, remindTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WaterClock entity) {
        // This overload must bind the same values at the same indexes as the DatabaseStatement
        // overload above.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIsOpen() ? 1L: 0L);
        stmt.bindLong(3, entity.getDrinkWaterInterval());
        String remindTime = entity.getRemindTime();
        if (remindTime != null) {
            stmt.bindString(4, remindTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WaterClock readEntity(Cursor cursor, int offset) {
        WaterClock entity = new WaterClock();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WaterClock entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Any non-zero stored value reads back as true.
        entity.setIsOpen(cursor.getShort(offset + 1) != 0);
        entity.setDrinkWaterInterval(cursor.getInt(offset + 2));
        // A NULL REMIND_TIME comes back as null rather than an empty string.
        entity.setRemindTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(WaterClock entity, long rowId) {
        // Example: rowId 5 after an insert becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WaterClock entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WaterClock entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
