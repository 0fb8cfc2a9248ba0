/*
 * Maps Switch objects to rows of the SWITCH table for greenDAO: one nullable integer key plus
 * fourteen boolean flags stored as NOT NULL integers. Several things describe the same column
 * sequence: the Properties ordinals, the CREATE TABLE column order, the 1-based bind positions and
 * the cursor offsets. Adding or reordering a column therefore means changing all of them together.
 * Writes go through bindValues and reads through readKey and readEntity. A key that SQLite assigns
 * on insert is copied back into the object by updateKeyAfterInsert.
 */
package com.talriza.commonbase.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talriza.commonbase.database.bean.Switch;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SWITCH".
*/
public class SwitchDao extends AbstractDao<Switch, Long> {

    /**
     * Must match the quoted table name hard-coded in createTable and dropTable.
     */
    public static final String TABLENAME = "SWITCH";

    /**
     * Properties of entity Switch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each first argument is the column's position. It equals the cursor offset used in
         * readEntity and is one less than the bind index in bindValues; for example, SmartReminder
         * is 1, read at offset+1 and bound at index 2. Id is the only primary-key property and
         * maps to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SmartReminder = new Property(1, boolean.class, "smartReminder", false, "SMART_REMINDER");
        public final static Property ConstantLight = new Property(2, boolean.class, "constantLight", false, "CONSTANT_LIGHT");
        public final static Property ClickScreenLight = new Property(3, boolean.class, "clickScreenLight", false, "CLICK_SCREEN_LIGHT");
        public final static Property MobileScreenOnNotPush = new Property(4, boolean.class, "mobileScreenOnNotPush", false, "MOBILE_SCREEN_ON_NOT_PUSH");
        public final static Property MessagePush = new Property(5, boolean.class, "messagePush", false, "MESSAGE_PUSH");
        public final static Property Schedule = new Property(6, boolean.class, "schedule", false, "SCHEDULE");
        public final static Property Sedentariness = new Property(7, boolean.class, "sedentariness", false, "SEDENTARINESS");
        public final static Property SweetWords = new Property(8, boolean.class, "sweetWords", false, "SWEET_WORDS");
        public final static Property PowerReminder = new Property(9, boolean.class, "powerReminder", false, "POWER_REMINDER");
        public final static Property MobileAwayBodyRemind = new Property(10, boolean.class, "mobileAwayBodyRemind", false, "MOBILE_AWAY_BODY_REMIND");
        public final static Property CommunicationServices = new Property(11, boolean.class, "communicationServices", false, "COMMUNICATION_SERVICES");
        public final static Property MobileData = new Property(12, boolean.class, "mobileData", false, "MOBILE_DATA");
        public final static Property ServicePassword = new Property(13, boolean.class, "servicePassword", false, "SERVICE_PASSWORD");
        public final static Property SwayWristLockScreen = new Property(14, boolean.class, "swayWristLockScreen", false, "SWAY_WRIST_LOCK_SCREEN");
    }


    public SwitchDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session variant ties the DAO to a DaoSession; the one-argument form leaves it without
     * one.
     */
    public SwitchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without NOT NULL, so inserting NULL lets SQLite assign the
        // row id, while every flag column is NOT NULL and each insert must bind all fourteen.
        db.execSQL("CREATE TABLE " + constraint + "\"SWITCH\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SMART_REMINDER\" INTEGER NOT NULL ," + // 1: smartReminder
                "\"CONSTANT_LIGHT\" INTEGER NOT NULL ," + // 2: constantLight
                "\"CLICK_SCREEN_LIGHT\" INTEGER NOT NULL ," + // 3: clickScreenLight
                "\"MOBILE_SCREEN_ON_NOT_PUSH\" INTEGER NOT NULL ," + // 4: mobileScreenOnNotPush
                "\"MESSAGE_PUSH\" INTEGER NOT NULL ," + // 5: messagePush
                "\"SCHEDULE\" INTEGER NOT NULL ," + // 6: schedule
                "\"SEDENTARINESS\" INTEGER NOT NULL ," + // 7: sedentariness
                "\"SWEET_WORDS\" INTEGER NOT NULL ," + // 8: sweetWords
                "\"POWER_REMINDER\" INTEGER NOT NULL ," + // 9: powerReminder
                "\"MOBILE_AWAY_BODY_REMIND\" INTEGER NOT NULL ," + // 10: mobileAwayBodyRemind
                "\"COMMUNICATION_SERVICES\" INTEGER NOT NULL ," + // 11: communicationServices
                "\"MOBILE_DATA\" INTEGER NOT NULL ," + // 12: mobileData
                "\"SERVICE_PASSWORD\" INTEGER NOT NULL ," + // 13: servicePassword
                "\"SWAY_WRIST_LOCK_SCREEN\" INTEGER NOT NULL );"); // 14: swayWristLockScreen
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SWITCH\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from entity: position n+1 receives property n, and each
     * boolean becomes 1 or 0.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Switch entity) {
        // Clears values from a previous use of the statement; without it an entity with a null id
        // would leave position 1 holding the earlier entity's id instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so it stays NULL and SQLite picks a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSmartReminder() ? 1L: 0L);
        stmt.bindLong(3, entity.getConstantLight() ? 1L: 0L);
        stmt.bindLong(4, entity.getClickScreenLight() ? 1L: 0L);
        stmt.bindLong(5, entity.getMobileScreenOnNotPush() ? 1L: 0L);
        stmt.bindLong(6, entity.getMessagePush() ? 1L: 0L);
        stmt.bindLong(7, entity.getSchedule() ? 1L: 0L);
        stmt.bindLong(8, entity.getSedentariness() ? 1L: 0L);
        stmt.bindLong(9, entity.getSweetWords() ? 1L: 0L);
        stmt.bindLong(10, entity.getPowerReminder() ? 1L: 0L);
        stmt.bindLong(11, entity.getMobileAwayBodyRemind() ? 1L: 0L);
        stmt.bindLong(12, entity.getCommunicationServices() ? 1L: 0L);
        stmt.bindLong(13, entity.getMobileData() ? 1L: 0L);
        stmt.bindLong(14, entity.getServicePassword() ? 1L: 0L);
        stmt.bindLong(15, entity.getSwayWristLockScreen() ? 1L: 0L);
    }

    /**
     * Same binding as the DatabaseStatement overload but for a raw Android SQLiteStatement; both
     * must be edited together so the two paths write identical rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Switch entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSmartReminder() ? 1L: 0L);
        stmt.bindLong(3, entity.getConstantLight() ? 1L: 0L);
        stmt.bindLong(4, entity.getClickScreenLight() ? 1L: 0L);
        stmt.bindLong(5, entity.getMobileScreenOnNotPush() ? 1L: 0L);
        stmt.bindLong(6, entity.getMessagePush() ? 1L: 0L);
        stmt.bindLong(7, entity.getSchedule() ? 1L: 0L);
        stmt.bindLong(8, entity.getSedentariness() ? 1L: 0L);
        stmt.bindLong(9, entity.getSweetWords() ? 1L: 0L);
        stmt.bindLong(10, entity.getPowerReminder() ? 1L: 0L);
        stmt.bindLong(11, entity.getMobileAwayBodyRemind() ? 1L: 0L);
        stmt.bindLong(12, entity.getCommunicationServices() ? 1L: 0L);
        stmt.bindLong(13, entity.getMobileData() ? 1L: 0L);
        stmt.bindLong(14, entity.getServicePassword() ? 1L: 0L);
        stmt.bindLong(15, entity.getSwayWristLockScreen() ? 1L: 0L);
    }

    /**
     * offset is the index of this entity's first column in the cursor, which lets its columns
     * start partway through a wider row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Switch with constructor arguments in column order. Any nonzero stored flag
     * reads as true, so a stored 2 comes back as true and is written back as 1.
     */
    @Override
    public Switch readEntity(Cursor cursor, int offset) {
        Switch entity = new Switch(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // smartReminder
            cursor.getShort(offset + 2) != 0, // constantLight
            cursor.getShort(offset + 3) != 0, // clickScreenLight
            cursor.getShort(offset + 4) != 0, // mobileScreenOnNotPush
            cursor.getShort(offset + 5) != 0, // messagePush
            cursor.getShort(offset + 6) != 0, // schedule
            cursor.getShort(offset + 7) != 0, // sedentariness
            cursor.getShort(offset + 8) != 0, // sweetWords
            cursor.getShort(offset + 9) != 0, // powerReminder
            cursor.getShort(offset + 10) != 0, // mobileAwayBodyRemind
            cursor.getShort(offset + 11) != 0, // communicationServices
            cursor.getShort(offset + 12) != 0, // mobileData
            cursor.getShort(offset + 13) != 0, // servicePassword
            cursor.getShort(offset + 14) != 0 // swayWristLockScreen
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing object using the same offsets as the other overload;
     * with offset 3, the id comes from column 3 and swayWristLockScreen from column 17.
     */
    @Override
    public void readEntity(Cursor cursor, Switch entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSmartReminder(cursor.getShort(offset + 1) != 0);
        entity.setConstantLight(cursor.getShort(offset + 2) != 0);
        entity.setClickScreenLight(cursor.getShort(offset + 3) != 0);
        entity.setMobileScreenOnNotPush(cursor.getShort(offset + 4) != 0);
        entity.setMessagePush(cursor.getShort(offset + 5) != 0);
        entity.setSchedule(cursor.getShort(offset + 6) != 0);
        entity.setSedentariness(cursor.getShort(offset + 7) != 0);
        entity.setSweetWords(cursor.getShort(offset + 8) != 0);
        entity.setPowerReminder(cursor.getShort(offset + 9) != 0);
        entity.setMobileAwayBodyRemind(cursor.getShort(offset + 10) != 0);
        entity.setCommunicationServices(cursor.getShort(offset + 11) != 0);
        entity.setMobileData(cursor.getShort(offset + 12) != 0);
        entity.setServicePassword(cursor.getShort(offset + 13) != 0);
        entity.setSwayWristLockScreen(cursor.getShort(offset + 14) != 0);
     }
    
    /**
     * Copies the row id of the insert into the entity; an entity inserted with a null id that
     * lands in row 7 ends with id 7, and 7 is returned as its key.
     */
    @Override
    protected final Long updateKeyAfterInsert(Switch entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for one that has not been inserted yet.
     */
    @Override
    public Long getKey(Switch entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this reads entity without a null check, so callers must pass a non-null
     * object.
     */
    @Override    
    public boolean hasKey(Switch entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells the base class it may write into existing Switch objects, as
     * updateKeyAfterInsert and the in-place readEntity do.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
