/*
 * Inserts one or more ContentValues rows into a table in list order and turns a failed insert into
 * an exception.
 */
package com.tortalix.lib.common.database.operation;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbInsert {

    private String tableName;
    /**
     * 待插入数据
     */
    private List<ContentValues> rows = new ArrayList<>();

    public DbInsert(String tableName, ContentValues insertCV) {
        this.tableName = tableName;
        rows.add(insertCV);
    }

    public DbInsert(String tableName, List<ContentValues> insertCVs) {
        this.tableName = tableName;
        rows.addAll(insertCVs);
    }

    public void execute(SQLiteDatabase db) {
        try {
            long id;
            for (ContentValues cv : rows) {
                id = db.insert(tableName, null, cv);
                // insert returns -1 on error. Rows inserted before the failing one stay unless the
                // caller wraps execute in a transaction.
                if (id == -1) {
                    throw new SqlOperationException("insert", "tableName = " + tableName + ", cv = " + cv);
                }
            }
        } catch (Throwable t) {
            // The checked SqlOperationException is rethrown through sneakyThrow, so callers get it
            // without a throws clause.
            throw sneakyThrow(t);
        }
    }

    // 抛出受检异常而不在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
