/*
 * Stores and looks up city rows (id, code, name, gps text, radius) in the t_city table. Inserts go
 * through AbstractDao.insert, which creates the table on first use. Reads query t_city directly
 * and share forNextCursor to turn rows into CityListEntity objects. The three name lookups run the
 * same SELECT on an exact city match and each returns a field of the first matching row, or a
 * default when none matches.
 */
package com.belroria.lutu.dao;

import android.database.Cursor;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.db.PersistenceHelper;
import com.belroria.lutu.entity.CityListEntity;

import java.util.ArrayList;
import java.util.List;

public class CityListDao extends AbstractDao {
	/**
	 * The table is created on first insert by checkTable inside insert; the reads in this class do
	 * not call checkTable.
	 */
	public static void addCity(int id,String code,String city,String gps,int radius) {
		CityListEntity cityListEntity=new CityListEntity(id,code,city,gps,radius);
		insert(cityListEntity);
	}
	/**
	 * 取出城市列表数据
	 * @return
	 */
	public static List<CityListEntity> getCityList() {
		Cursor cursor = null;
		List<CityListEntity> list = null;
		try {
			list = new ArrayList<CityListEntity>();
			// Rows come back sorted by the id column; any query error is swallowed, so the caller
			// gets an empty or partly filled list, never null.
			cursor = Deeper.getInstance().database.query("t_city",
					null, null,
					null, null, null, "id ASC");
			forNextCursor(list, cursor);
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				}
		}
		
		return list;
	}
	/**
	 * Appends one entity per row, reading columns by name; an exception stops the walk but keeps
	 * the rows already added, and the cursor is left for the caller to close.
	 */
	private static void forNextCursor(List<CityListEntity> list, Cursor cursor) {
		try {
			if(cursor != null && cursor!=null && cursor.moveToFirst()){
				while (!cursor.isAfterLast()) {
					CityListEntity cityListEntity = new CityListEntity();
					cityListEntity.identity=(cursor.getLong(cursor
							.getColumnIndex("identity")));
					cityListEntity.id=(cursor.getInt(cursor
							.getColumnIndex("id")));
					cityListEntity.code=(cursor.getString(cursor
							.getColumnIndex("code")));
					cityListEntity.city=(cursor.getString(cursor
							.getColumnIndex("city")));
					cityListEntity.gps=(cursor.getString(cursor
							.getColumnIndex("gps")));
					cityListEntity.radius=(cursor.getInt(cursor
							.getColumnIndex("radius")));
				list.add(cityListEntity);
				cursor.moveToNext();
			   }
			}
		} catch (Exception e) {

		}
	}

	// escapes single quotes so the city name stays a string literal
	private static String quote(String city) {
		// Example: O'Brien becomes 'O''Brien'; a null city becomes the text 'null' through
		// String.valueOf.
		return "'" + String.valueOf(city).replace("'", "''") + "'";
	}
	
	public static  String getCityCode(String city){
		
		// Only the first matching row's code is used; an empty string means no row matched.
		String sql="SELECT * FROM t_city WHERE "+(String.format("city=%s", quote(city)));
		
		Cursor cursor= Deeper.getInstance().database.rawQuery(sql, null);
		
		List<CityListEntity> cityEntities = new ArrayList<CityListEntity>();
		forNextCursor(cityEntities, cursor);
		
		String code="";
		if(cityEntities.size()>0){
			
			CityListEntity cityEntity= cityEntities.get(0);
			code= cityEntity.code;
		}
		
		cursor.close();
		return code;
	}
	/**
	 * Returns the first matching entity or null; the cursor is closed on both paths.
	 */
	public static  CityListEntity getCityEntity(String city){
		
		String sql="SELECT * FROM t_city WHERE "+(String.format("city=%s", quote(city)));
		
		Cursor cursor= Deeper.getInstance().database.rawQuery(sql, null);
		
		List<CityListEntity> cityEntities = new ArrayList<CityListEntity>();
		forNextCursor(cityEntities, cursor);
		
		if(cityEntities.size()>0){
			
			CityListEntity cityEntity= cityEntities.get(0);
			cursor.close();
			return cityEntity;
		}
		
		cursor.close();
		return null;
	}
	
	/**
	 * A radius of 0 is returned both for an unknown city and for a stored radius of 0.
	 */
	public static  int getCityRadius(String city){
		
		String sql="SELECT * FROM t_city WHERE "+(String.format("city=%s", quote(city)));
		
		Cursor cursor= Deeper.getInstance().database.rawQuery(sql, null);
		
		List<CityListEntity> cityEntities = new ArrayList<CityListEntity>();
		forNextCursor(cityEntities, cursor);
		
		int radius= 0;
		if(cityEntities.size()>0){
			
			CityListEntity cityEntity= cityEntities.get(0);
			radius= cityEntity.radius;
		}
		
		cursor.close();
		return radius;
	}
	
	
	/**
	 * Clears the whole table in one statement, using the table name PersistenceHelper derives from
	 * CityListEntity.
	 */
	public static void deleteAll() {
        Deeper.getInstance().database.execSQL(
                "DELETE FROM " + PersistenceHelper.getTableName(CityListEntity.class));
	}

}
