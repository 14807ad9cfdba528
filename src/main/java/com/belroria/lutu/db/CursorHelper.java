/*
 * Null-tolerant column readers plus a debug helper that renders a cursor's SQL. Each getter looks
 * up the column by name and returns a default of zero, false or an empty value when the column is
 * NULL, instead of the cursor's own conversion. getSQL reaches into SQLiteCursor internals by
 * reflection to recover the query text and its bound arguments.
 */
package com.belroria.lutu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteProgram;

import com.belroria.lutu.utils.MyLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Cursor帮助类
 */
public class CursorHelper
{
	private static final String TAG = CursorHelper.class.getSimpleName();

	public static byte[] getBlob(Cursor cursor, String columnName)
	{
		// A NULL column yields a zero-length array rather than null.
		byte[] retBytes = "".getBytes();
		if( !cursor.isNull(cursor.getColumnIndex(columnName)) )
			retBytes = cursor.getBlob(cursor.getColumnIndex(columnName));
		return retBytes;
	}


	public static boolean getBoolean(Cursor cursor, String columnName) {
		boolean retBoolean = false;
		if (!cursor.isNull(cursor.getColumnIndex(columnName)))
		{
			int n = cursor.getInt(cursor.getColumnIndex(columnName));
			// Only exactly 1 counts as true; 0, 2 or any other value gives false.
			if (n == 1)
			{
				retBoolean = true;
			}
		}
		return retBoolean;
	}


	public static int getInt(Cursor cursor, String columnName) {
		int retInt = 0;
		if (!cursor.isNull(cursor.getColumnIndex(columnName)))
			retInt = cursor.getInt(cursor.getColumnIndex(columnName));
		return retInt;
	}


	public static long getLong(Cursor cursor, String columnName) {
		long retLong = 0;
		if (!cursor.isNull(cursor.getColumnIndex(columnName)))
			retLong = cursor.getLong(cursor.getColumnIndex(columnName));
		return retLong;
	}


	public static String getString(Cursor cursor, String columnName) {
		String retString = "";
		if (!cursor.isNull(cursor.getColumnIndex(columnName)))
			retString = cursor.getString(cursor.getColumnIndex(columnName));
		return retString;
	}

	/**
	 * 通过游标获取数据库 SQL 语句.
	 */
	public static String getSQL(Cursor cursor)
	{
		String retSQL = "";
		Object[] args = null;

		// A closed cursor returns this marker text instead of the SQL.
		if (cursor.isClosed()) {
			return "cursor.isClosed()";
		} else {

				if (cursor instanceof SQLiteCursor) {
					SQLiteCursor c = (SQLiteCursor) cursor;
					try {
						Class<?> cursorClass = SQLiteCursor.class;
						// mQuery is a private field of the platform class, so this works only
						// where that field and the getSql and getBindArgs methods exist; otherwise
						// the exception is logged and the result stays empty.
						Field queryField = cursorClass
								.getDeclaredField("mQuery");
						queryField.setAccessible(true);
						SQLiteProgram queryObject = (SQLiteProgram) queryField.get(c);

						Class<?> queryClass = SQLiteProgram.class;
						Method[] methods = queryClass.getDeclaredMethods();

						boolean m1 = false;
						boolean m2 = false;

						for (Method method : methods) {
							// The check sits at the top of the loop, so the loop stops on the
							// iteration after both methods are found.
							if (m1 && m2)
								break;
							if ("getSql".equals(method.getName())) {
								m1 = true;
								method.setAccessible(true);
								retSQL = (String) method.invoke(queryObject,
										null);
							}
							if ("getBindArgs".equals(method.getName())) {
								m2 = true;
								method.setAccessible(true);
								args = (Object[]) method.invoke(queryObject,
										null);
							}
						}
					} catch (Exception e) {
						MyLog.e(TAG,
								"CursorHelper.getSQL(): 反射出异常了");
						e.printStackTrace();
					}
				}

				if (retSQL.length() > 0) {
					if (args != null && args.length > 0) {
						StringBuilder argsSB = new StringBuilder("");
						for (Object arg : args) {
							argsSB.append(arg + " ");
						}
						retSQL = retSQL + " | " + argsSB.toString();
					}
					// With 3 rows, the query SELECT * FROM t WHERE type=? and the argument 1, the
					// result is 3 = SELECT * FROM t WHERE type=? | 1 with a trailing space.
					retSQL = cursor.getCount() + " = " + retSQL;
				}

		}
		return retSQL;
	}
	
}
