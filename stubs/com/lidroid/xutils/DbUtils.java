// Stand-in for xUtils 2 (not served): keeps objects in SQLite, one table per class and one TEXT
// column per field (simple values as text, others as JSON).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes each object as one row and reads rows back by building an empty instance through Gson and
 * setting its fields. Unlike xUtils, this stub has no id or primary key column, and no column
 * types other than TEXT.
 */
public class DbUtils {
    private static final Gson GSON = new Gson();
    private final SQLiteDatabase database;
    private boolean allowTransaction;

    public static class DaoConfig {
        final Context context;
        String dbName = "xUtils.db";
        int dbVersion = 1;
        String dbDir;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext();
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        /** The folder of the database file; by default the app's database folder. */
        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }
    }

    private DbUtils(DaoConfig config) {
        if (config.dbDir == null) {
            database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        } else {
            new File(config.dbDir).mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(new File(config.dbDir, config.dbName), null);
        }
        // In this stub, a version that differs from the stored one is only written over it, while
        // xUtils by default drops all tables on such a change unless an upgrade listener is
        // configured.
        database.setVersion(config.dbVersion);
    }

    public static DbUtils create(DaoConfig config) {
        return new DbUtils(config);
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        database.close();
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            database.delete(table(entityType), null, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        if (allowTransaction) {
            database.beginTransaction();
        }
        try {
            for (Object entity : entities) {
                ContentValues values = new ContentValues();
                for (Field field : fields(entity.getClass())) {
                    Object value = field.get(entity);
                    values.put(field.getName(), value == null ? null : isSimple(field.getType()) ? String.valueOf(value) : GSON.toJson(value));
                }
                database.insertOrThrow(table(entity.getClass()), null, values);
            }
            if (allowTransaction) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (allowTransaction) {
                database.endTransaction();
            }
        }
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        List<T> found = new ArrayList<>();
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) selector.getEntityType();
            Cursor cursor = database.query(table(type), null, selector.getWhere(), selector.getArgs(), null, null, null);
            try {
                while (cursor.moveToNext()) {
                    T entity = GSON.fromJson("{}", type);
                    for (Field field : fields(type)) {
                        String text = cursor.getString(cursor.getColumnIndexOrThrow(field.getName()));
                        if (text != null) {
                            field.set(entity, field.getType() == String.class ? text : GSON.fromJson(text, field.getGenericType()));
                        }
                    }
                    found.add(entity);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return found;
    }

    private String table(Class<?> type) {
        String table = type.getName().replaceAll("\\W", "_");
        StringBuilder sql = new StringBuilder();
        for (Field field : fields(type)) {
            sql.append(sql.length() == 0 ? "" : ", ").append('"').append(field.getName()).append("\" TEXT");
        }
        sql.insert(0, "CREATE TABLE IF NOT EXISTS \"" + table + "\" (");
        database.execSQL(sql.append(')').toString());
        return table;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static boolean isSimple(Class<?> type) {
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class;
    }
}
