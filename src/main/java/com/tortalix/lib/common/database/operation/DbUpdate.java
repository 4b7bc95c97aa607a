/*
 * Sets the given columns on the rows of one table that match every value in the condition map, and
 * returns the count changed.
 */
package com.tortalix.lib.common.database.operation;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class DbUpdate {

    private String tableName;
    private ContentValues values;
    private Map<String, Object> conditions = new HashMap<>();

    /**
     * values is kept by reference, so changes made to it before execute are used. The conditions
     * are copied.
     */
    public DbUpdate(String tableName, ContentValues values, Map<String, Object> conditions) {
        this.tableName = tableName;
        this.values = values;
        this.conditions.putAll(conditions);
    }

    public int execute(SQLiteDatabase db) {
        int count;
        StringBuilder whereClause = new StringBuilder();
        String[] whereArgs = new String[conditions.size()];
        int index = 0;
        // Uses the same AND-joined equality clause as the delete. An empty map gives an empty
        // clause, so every row is updated.
        for (String key : conditions.keySet()) {
            whereClause.append(key);
            whereClause.append(index == conditions.size() - 1 ? "=?" : "=? AND ");
            whereArgs[index++] = String.valueOf(conditions.get(key));
        }
        count = db.update(tableName, values, whereClause.toString(), whereArgs);
        return count;
    }
}
