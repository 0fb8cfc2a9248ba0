package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's database helper (xUtils 2 is not served): a small reflection ORM over
 * SQLite. An entity's table is its class name with '_' for '.', one column per instance field
 * named as the field; an int or long field "id" is the auto-increment key, set after save.
 */
public class DbUtils {
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context, String dbName) {
        // Each call opens a new helper, while xUtils hands back one instance per database name.
        return new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    private static String table(Class<?> type) {
        // Names come only from class and field names here; xUtils also honours its table, column
        // and id annotations, which this stub ignores.
        return type.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static boolean isKey(Field field) {
        return field.getName().equals("id") && (field.getType() == int.class || field.getType() == long.class);
    }

    private void createTableIfNotExist(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table(type)).append("\" (");
        boolean first = true;
        for (Field field : columns(type)) {
            if (!first) sql.append(", ");
            first = false;
            sql.append('"').append(field.getName()).append('"');
            if (isKey(field)) sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        }
        // Columns get no declared type, and every value except a boolean is written as its
        // toString text, while xUtils types each column through its converters.
        db.execSQL(sql.append(')').toString());
    }

    private static ContentValues values(Object entity, List<String> only) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            if (isKey(field) || (only != null && !only.contains(field.getName().toLowerCase()))) continue;
            Object value = field.get(entity);
            if (value == null) values.putNull(field.getName());
            else if (value instanceof Boolean) values.put(field.getName(), (Boolean) value ? 1 : 0);
            else values.put(field.getName(), value.toString());
        }
        return values;
    }

    public void save(Object entity) throws DbException {
        try {
            createTableIfNotExist(entity.getClass());
            long id = db.insertOrThrow(table(entity.getClass()), null, values(entity, null));
            for (Field field : columns(entity.getClass())) {
                if (isKey(field)) {
                    if (field.getType() == int.class) field.setInt(entity, (int) id);
                    else field.setLong(entity, id);
                }
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void update(Object entity, String... columnNames) throws DbException {
        try {
            List<String> only = null;
            if (columnNames != null && columnNames.length > 0) {
                only = new ArrayList<>();
                for (String name : columnNames) only.add(name.toLowerCase());
            }
            createTableIfNotExist(entity.getClass());
            Field key = entity.getClass().getDeclaredField("id");
            key.setAccessible(true);
            db.update(table(entity.getClass()), values(entity, only), "\"id\" = ?", new String[]{String.valueOf(key.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        try {
            createTableIfNotExist(entityType);
            db.delete(table(entityType), where.toString(), where.args());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        List<T> result = new ArrayList<>();
        Class<?> type = selector.getEntityType();
        try {
            // A missing table is created here and gives an empty list, where xUtils returns null
            // without creating it.
            createTableIfNotExist(type);
            Cursor cursor = db.query(table(type), null, selector.whereClause(), selector.whereArgs(), null, null,
                    selector.orderByClause());
            try {
                while (cursor.moveToNext()) {
                    Object entity = type.newInstance();
                    for (Field field : columns(type)) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index < 0 || cursor.isNull(index)) continue;
                        Class<?> t = field.getType();
                        if (t == int.class || t == Integer.class) field.set(entity, cursor.getInt(index));
                        else if (t == long.class || t == Long.class) field.set(entity, cursor.getLong(index));
                        else if (t == double.class || t == Double.class) field.set(entity, cursor.getDouble(index));
                        else if (t == float.class || t == Float.class) field.set(entity, cursor.getFloat(index));
                        else if (t == boolean.class || t == Boolean.class) field.set(entity, cursor.getInt(index) != 0);
                        else field.set(entity, cursor.getString(index));
                    }
                    result.add((T) entity);
                }
            } finally {
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> all = findAll(selector);
        return all.isEmpty() ? null : all.get(0);
    }
}
