/*
 * Deletes the rows of one table whose columns equal every value in the copied condition map and
 * returns the count removed.
 */
package com.tortalix.lib.common.database.operation;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class DbDelete {
    private String tableName;
    private Map<String, Object> conditions = new HashMap<>();

    public DbDelete(String tableName, Map<String, Object> conditions) {
        this.tableName = tableName;
        this.conditions.putAll(conditions);
    }

    public int execute(SQLiteDatabase db) {
        int count;
        StringBuilder whereClause = new StringBuilder();
        String[] whereArgs = new String[conditions.size()];
        int index = 0;
        // Builds "k1=? AND k2=?" in HashMap iteration order, so a null value binds as the text
        // "null". Keys enter the SQL as column names. An empty map leaves the clause empty, and
        // SQLiteDatabase.delete then removes every row.
        for (String key : conditions.keySet()) {
            whereClause.append(key);
            whereClause.append(index == conditions.size() - 1 ? "=?" : "=? AND ");
            whereArgs[index++] = String.valueOf(conditions.get(key));
        }
        count = db.delete(tableName, whereClause.toString(), whereArgs);
        return count;
    }
}
