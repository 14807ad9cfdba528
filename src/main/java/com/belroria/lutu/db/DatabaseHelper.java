/*
 * Creates and upgrades the app's SQLite schema from the entity classes in ENTITIES, building each
 * table's DDL through PersistenceHelper.getDDL. Creation runs inside one transaction. An upgrade
 * drops every listed table and recreates it empty.
 */
package com.belroria.lutu.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belroria.lutu.entity.CityListEntity;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.entity.ShareItemEntity;
import com.belroria.lutu.entity.SubscribeBean;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private final String TAG = DatabaseHelper.class.getSimpleName();
	
	/**
	 * Only classes listed here get tables from onCreate and onUpgrade; each needs a Table
	 * annotation, or getDDL throws.
	 */
	public static Class<?>[] ENTITIES = { NavAddressEntity.class, CityListEntity.class, ShareItemEntity.class, SubscribeBean.class };
	

	public DatabaseHelper(Context context, String dbName, int dbVersion) {
		super(context, dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		createTable(database);
	}

	private void createTable(SQLiteDatabase database) {
		try {
			// setTransactionSuccessful is reached only if every statement succeeds, so one failing
			// DDL rolls back all the tables; the error is logged and not rethrown.
			database.beginTransaction();
			// table
			for (Class<?> tableClass : ENTITIES) {
				String sql = PersistenceHelper.getDDL(tableClass);
				database.execSQL(sql);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "Create Database Failed! ", e);
		} finally {
			database.endTransaction();
		}
	}

	private void deleteTable(SQLiteDatabase database, Context context) {
		try{
			database.beginTransaction();
			for (Class<?> tableClass : ENTITIES) {
				context.deleteDatabase(PersistenceHelper.getTableName(tableClass));
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "Create Database Failed! ", e);
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		try {
			// A failed drop is logged without stopping the others; the rows in these tables are
			// lost on any version change.
			for (Class<?> tableClass : ENTITIES) {
				try {
					sqLiteDatabase.execSQL("DROP TABLE  IF EXISTS " + PersistenceHelper.getTableName(tableClass));
				} catch (SQLException e) {
					Log.e(TAG, "Drop Database Table Failed! ", e);
				}
			}
			createTable(sqLiteDatabase);
		} catch (Exception e) {
			Log.e(TAG, "Update Database Failed! ", e);
		}
	}

	
}
