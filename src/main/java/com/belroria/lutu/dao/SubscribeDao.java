/*
 * Stores and reads subscription rows through the database handle from Deeper.getInstance().
 * addSubscribe stamps timestamps before the inherited insert. The two list queries filter
 * t_subscribe on its type column, newest first, and both pass their cursor to forNextCursor, which
 * copies each row into a SubscribeBean. deleteAll clears the table named by the Table annotation
 * on SubscribeBean, so that name and the literal t_subscribe must stay the same.
 */
package com.belroria.lutu.dao;

import android.database.Cursor;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.db.PersistenceHelper;
import com.belroria.lutu.entity.SubscribeBean;
import com.belroria.lutu.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SubscribeDao extends AbstractDao {

	public static long addSubscribe(SubscribeBean info) {
		// Both dates come from one reading, so a new row starts with createDate equal to
		// updateDate.
		info.createDate = DateUtil.getTimeMillis();
		info.updateDate = info.createDate;
		return insert(info);
	} 

	public static List<SubscribeBean> getSubscribeAddressListSortDesc() {

		Cursor cursor = null;
		List<SubscribeBean> list = null;

		try {
			cursor = Deeper.getInstance().database.query(
					"t_subscribe", null,
					"type=?", new String[] { "1"}, null, null,
					"create_date DESC");
 
			// The list is created only after the query succeeds: a query exception returns null,
			// while a query with no matching rows returns an empty list.
			list = new ArrayList<SubscribeBean>();
 
			forNextCursor(cursor, list);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;

	}

	public static List<SubscribeBean> getSubscribeRoadListSortDesc() {

		Cursor cursor = null;
		List<SubscribeBean> list = null;

		try {
			// Same as the address query, but it matches rows whose type column is 2.
			cursor = Deeper.getInstance().database.query(
					"t_subscribe", null,
					"type=?", new String[] { "2"}, null, null,
					"create_date DESC");
 
			list = new ArrayList<SubscribeBean>();
 
			forNextCursor(cursor, list);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;

	}

	/**
	 * 遍历查询
	 */
	private static void forNextCursor(Cursor cursor, List<SubscribeBean> list) {
		// Columns are read by name, so the cursor must come from a query of all columns; an
		// exception mid-loop is printed and leaves the rows copied so far in the list.
		try {
			if (cursor != null) {
				if (cursor != null && cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						
						SubscribeBean navaddress = new SubscribeBean();
						navaddress.updateDate = cursor.getLong(cursor.getColumnIndex("update_date"));
						navaddress.identity = cursor.getLong(cursor.getColumnIndex("identity"));
						navaddress.createDate = cursor.getLong(cursor.getColumnIndex("create_date"));
						navaddress.id = cursor.getString(cursor.getColumnIndex("id"));
						navaddress.roadname = cursor.getString(cursor.getColumnIndex("roadname"));
						navaddress.type = cursor.getInt(cursor.getColumnIndex("type"));
						navaddress.week = cursor.getString(cursor.getColumnIndex("week"));
						navaddress.time = cursor.getString(cursor.getColumnIndex("time"));
						navaddress.status = cursor.getInt(cursor.getColumnIndex("status"));
						navaddress.gps = cursor.getString(cursor.getColumnIndex("gps"));
						navaddress.city_code = cursor.getString(cursor.getColumnIndex("city_code"));
 
						list.add(navaddress);
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteAll() {
		Deeper.getInstance().database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(SubscribeBean.class));
	}

}
