/*
 * Small SQLite helpers: one looks a table up by name in sqlite_master, the other empties a table
 * and resets its AUTOINCREMENT counter in one transaction.
 */
package com.belroria.lutu.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belroria.lutu.db.CursorHelper;

public class SQLiteUtil {
    private static final String TAG = "SQLiteUtil";

    /**
     * 判断表是否存在
     * @param database 数据库
     * @param tableName 表名
     * @return true，存在;false，不存在
     */
    public static boolean isTableExist(SQLiteDatabase database, String tableName){
        String sql = "SELECT * FROM sqlite_master WHERE type='table' AND name=?";
        Cursor cursor = database.rawQuery(sql, new String[]{tableName});
        MyLog.d(TAG, "isTableExist(): sql = " + CursorHelper.getSQL(cursor));
        int count = cursor.getCount();
        cursor.close();
        // Table names are unique in sqlite_master, so a count of exactly 1 means the table exists.
        return count == 1;
    }

    /**
     * 清空一个表数据,并重置该表的自增序列
     * @param database 数据库
     * @param tableName 表名
     */
    public static void clearTableData(SQLiteDatabase database, String tableName){
        database.beginTransaction();
        try {
            // The table name is concatenated because SQLite cannot bind identifiers as parameters;
            // callers must pass a known table name.
            database.execSQL("DELETE FROM " + tableName);
            database.execSQL("UPDATE sqlite_sequence SET seq=0 WHERE name=?", new String[]{tableName});//重置自增序列,_id重新从1开始
            database.setTransactionSuccessful();
        } finally {
            // If either statement throws, endTransaction runs without the success mark, and both
            // changes are rolled back.
            database.endTransaction();
        }
    }
}
