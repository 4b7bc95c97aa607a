/*
 * Selects all columns of one table, optionally filtered by equality on every key of the condition
 * map, and returns the raw Cursor, which the caller must close.
 */
package com.tortalix.lib.common.database.operation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class DbQuery {
    private String tableName;
    private Map<String, Object> conditions = new HashMap<>();

    public DbQuery(String tableName) {
        this.tableName = tableName;
    }

    public DbQuery(String tableName, Map<String, Object> conditions) {
        this.tableName = tableName;
        this.conditions.putAll(conditions);
    }

    public Cursor execute(SQLiteDatabase db) {
        StringBuilder selectKeys = new StringBuilder();
        //select * from table where col1=? AND col2=? AND ... AND coln=?
        String sql = "select * from " + tableName;
        String[] selectionArgs = null;
        // With no conditions, selectionArgs stays null and every row is returned. Otherwise values
        // bind as String.valueOf text, e.g. {id=5} gives "select * from <table> where id=?" with
        // the argument "5".
        if (!conditions.isEmpty()) {
            sql = sql + " where ";
            selectionArgs = new String[conditions.size()];
            int index = 0;
            for (String key : conditions.keySet()) {
                selectKeys.append(key);
                selectKeys.append(index == conditions.size() - 1 ? "=?" : "=? AND ");
                selectionArgs[index++] = String.valueOf(conditions.get(key));
            }
            sql = sql + selectKeys;
        }
        return db.rawQuery(sql, selectionArgs);
    }
}
