/*
 * Migrates one entity's table to its current schema and keeps its rows. The old table is renamed
 * to temp_ plus its name and recreated from getDDL. The matching columns are then copied across
 * and the temporary table is dropped. getInstance lazily creates one shared instance under a class
 * lock.
 */
package com.belroria.lutu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class onUpgradeUtil {
    private static onUpgradeUtil instance;

    public synchronized static onUpgradeUtil getInstance() {
        if (instance == null) {
            instance = new onUpgradeUtil();
        }
        return instance;
    }

    //升级数据库
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Class<?> tClass) {
        String dbName =  PersistenceHelper.getTableName(tClass);
        String TEMP_SQL_CREATE_TABLE_SUBSCRIBE ="alter table " + dbName + " rename to " + "temp_" + dbName;
        String SQL_CREATE_TABLE_SUBSCRIBE =PersistenceHelper.getDDL(tClass);

        // The column check runs before the rename, while the old table still has its name. For new
        // columns a, b and c, where the old table lacks c, this builds INSERT INTO t(a,b,c) SELECT
        // a,b,'' FROM temp_t.
        String[] cols =PersistenceHelper.getColumnNames(tClass);
        StringBuffer olderBuffer = new StringBuffer();
        StringBuffer newBuffer = new StringBuffer();
        for (String c : cols) {
            newBuffer.append(c+",");
            boolean include = checkColumnExist(db, dbName, c);
            if (include) {
                olderBuffer.append(c+",");
            }else{
                olderBuffer.append("\'\'"+",");
            }
        }
        String tabsOlder=olderBuffer.substring(0, olderBuffer.length()-1);
        String tabsNew=newBuffer.substring(0, newBuffer.length()-1);

        String INSERT_SUBSCRIBE ="INSERT INTO " + dbName + "("+tabsNew+")"+ " SELECT "+tabsOlder+" FROM " + "temp_" + dbName+";";
        String DELETE_TEMP_SUBSCRIBE ="drop table if exists " + "temp_"+ dbName;

        // The rename must come first: getDDL uses CREATE TABLE IF NOT EXISTS, which would do
        // nothing while the old table still had the name.
        db.execSQL(TEMP_SQL_CREATE_TABLE_SUBSCRIBE);
        db.execSQL(SQL_CREATE_TABLE_SUBSCRIBE);
        db.execSQL(INSERT_SUBSCRIBE);
        db.execSQL(DELETE_TEMP_SUBSCRIBE);
    }
    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName){
        boolean result = false ;
        Cursor cursor = null ;
        try{
            // LIMIT 0 returns no rows but still exposes the column names; any error, such as a
            // missing table, reports the column as absent.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1 ;
        }catch (Exception e){
        }finally{
            if(null != cursor && !cursor.isClosed()){
                cursor.close() ;
            }
        }
        return result ;
    }
}
