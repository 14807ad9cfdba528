/*
 * Reads and writes login_user rows holding user profiles. Each of the two lookups queries by
 * status or by mobile, converts every match with forNextCursor, closes the cursor and returns the
 * first entity or null. The add and update methods pass entities to the inherited insert and
 * update.
 */
package com.belroria.lutu.dao;

import android.database.Cursor;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.db.PersistenceHelper;
import com.belroria.lutu.entity.UserInfoEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserInfoDao extends AbstractDao {

	public static void addUser(JSONObject tot) {
		// The entity is built from the JSON object by its constructor; the value returned by
		// insert is dropped.
		UserInfoEntity info  = new UserInfoEntity(tot);
		insert(info);
		return;
	}
	 

	public static void addUser(UserInfoEntity info) {
		insert(info);
		return;

	}

	public static UserInfoEntity getLoginUserInfo() {
		checkTable(UserInfoEntity.class);
		Cursor cursor = null;
		UserInfoEntity info = null;
		
			// Rows with status 0 match; with several matches, the first row of the unordered
			// result wins. There is no try block, so a query failure reaches the caller.
			cursor = Deeper.getInstance().database.query("login_user", null, "status=?",
					new String[] { "0" }, null, null, null);

			List<UserInfoEntity> list = new ArrayList<UserInfoEntity>();
			forNextCursor(list, cursor);
			if (cursor != null) cursor.close();
			if (list.size() > 0) {
				info = list.get(0);
			}
		return info;
	}

	public static UserInfoEntity getUserInfoByMobile(String tel) {
		Cursor cursor = null;
		UserInfoEntity info = null;
			// The mobile number goes in as a bind argument rather than being spliced into the SQL
			// text.
			cursor = Deeper.getInstance().database.query("login_user", null, "mobile=?",
					new String[] { tel }, null, null, null);

			List<UserInfoEntity> list = new ArrayList<UserInfoEntity>();
			forNextCursor(list, cursor);
			if (cursor != null) cursor.close();
			if (list.size() > 0) {
				info = list.get(0);
			}
		return info;
	}

	public static int updateUserInfo(UserInfoEntity user) {
		int ret = update(user);
		return ret;
	}

	private static void forNextCursor(List<UserInfoEntity> list, Cursor cursor) {
		// Any exception is swallowed without logging, leaving the list with the rows read before
		// it.
		try {
			if (cursor != null) {
				if (cursor != null && cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						UserInfoEntity info = new UserInfoEntity();
						info.identity = cursor.getLong(cursor.getColumnIndex("identity"));
						info.mail = cursor.getString(cursor.getColumnIndex("mail"));
						info.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
						info.username = cursor.getString(cursor.getColumnIndex("username"));
						info.userid = cursor.getString(cursor.getColumnIndex("userid"));
						info.head = cursor.getString(cursor.getColumnIndex("head"));
						info.nick = cursor.getString(cursor.getColumnIndex("nick"));
						info.sex = cursor.getInt(cursor.getColumnIndex("sex"));
						info.status = cursor.getInt(cursor.getColumnIndex("status"));
						
						list.add(info);
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static void deleteAll() {
		Deeper.getInstance().database
				.execSQL("DELETE FROM " + PersistenceHelper.getTableName(UserInfoEntity.class));
	}

}
