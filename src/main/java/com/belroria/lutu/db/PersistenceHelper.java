/*
 * Maps between annotated entity classes and SQLite tables by reflection. The Table annotation
 * gives the table name, and public fields carrying Column become columns whose names getColumnName
 * converts from camelCase to snake_case. getDDL builds CREATE TABLE text from those fields. One
 * mapping overload fills an object from a cursor row, and the other copies an object into
 * ContentValues for writing, so all three must treat each field type the same way.
 */
package com.belroria.lutu.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.belroria.lutu.annotation.Column;
import com.belroria.lutu.annotation.Table;
import com.belroria.lutu.utils.MyLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PersistenceHelper {

	private final static String TAG=PersistenceHelper.class.getSimpleName();
	
	/**
	 * 获取类对应的表名(来自Table注解)
	 */
	public static String getTableName(Class<?> clazz){
		// A class without the Table annotation throws IllegalStateException instead of returning
		// null.
		Table table=(Table)clazz.getAnnotation(Table.class);
		if(table==null)
			throw new IllegalStateException("Need Table Annotation!");
		return table.value();
	}
	
	/**
	 * 获取类所有字段名字(符合数据库标准:
	 */
	public static String[] getColumnNames(Class<?> clazz){
		// getFields returns public fields, inherited ones included, in no guaranteed order, so the
		// column order follows reflection.
		Field[] fields=clazz.getFields();
		List<String> fieldNames=new ArrayList<String>();
		for(Field field:fields){
			Column column=field.getAnnotation(Column.class);
			if(column!=null)
				fieldNames.add(getColumnName(field.getName()));
		}
		return fieldNames.toArray(new String[fieldNames.size()]);
	}

	private static String getColumnName(String fieldname){
		StringBuffer sb=new StringBuffer();
		// Each uppercase letter becomes an underscore plus its lowercase form: createDate gives
		// create_date, a leading capital as in Name gives _name, and city_code has no capitals and
		// stays as it is.
		for(int i=0;i<fieldname.length();i++){
			char c=fieldname.charAt(i);
			if(Character.isUpperCase(c))
				sb.append('_');
			sb.append(Character.toLowerCase(c));
		}
		return sb.toString();
	}
	
	/**建表语句
	 * 1:类就是表
	 * 2:字段名字就是列----->需要对应数据库命名规则
	 */
	public static String  getDDL(Class<?> clazz){
		MyLog.d(TAG, "getDDL(): clazz | tableName = "+clazz.getSimpleName()+" "+getTableName(clazz));
		StringBuffer sb=new StringBuffer();
		sb.append(String.format("CREATE TABLE IF NOT EXISTS  %s (", getTableName(clazz)));
		Field[] fields=clazz.getFields();
		boolean isFirst=true;
		for(Field field:fields){
			Column column=field.getAnnotation(Column.class);
			if(column!=null){
				// isFirst puts a comma before every column except the first, the identity column
				// included.
				if(isFirst)
					isFirst=false;
				else
					sb.append(",");
				
				// A field named identity becomes the autoincrement primary key, whatever its Java
				// type.
				if(field.getName().equals("identity")){
					sb.append("identity INTEGER PRIMARY KEY AUTOINCREMENT");
					continue;
				}
				Class<?> clz=field.getType();
				String name=getColumnName(field.getName());
				sb.append(name);
				// int, long, boolean, Calendar and Date all map to INTEGER; the mapping methods
				// store booleans as 0 or 1 and dates as epoch milliseconds.
				if(clz.equals(int.class)||clz.equals(long.class))
					sb.append(" INTEGER");
				else if(clz.equals(boolean.class))
					sb.append(" INTEGER"); 	//不支持BOOLEAN
				else if(clz.equals(Calendar.class))
					sb.append(" INTEGER");
				else if(clz.equals(Date.class))
					sb.append(" INTEGER");
				else if(clz.equals(String.class))
					sb.append(" TEXT");
				else if(clz.equals(float.class))
					sb.append(" REAL");
				else
					assert(false);
			}		
		}
		sb.append(");");
		return sb.toString();
	}
	
	/**
	 * R-O: 通过反射操作,cursor内容 --> obj
	 */
	public static <T> void mapping(T obj,Cursor cursor){
		Field[] fields=obj.getClass().getFields();
		for(Field field:fields){
			Column column=field.getAnnotation(Column.class);
			if(column!=null){
				Class<?> clz=field.getType();
				String name=getColumnName(field.getName());
				int index=cursor.getColumnIndex(name);
				// Each field has its own try, so a failing column is logged and leaves only that
				// field unchanged while the rest are still filled.
				try {
					if (clz.equals(Calendar.class)) {
						Calendar cal = Calendar.getInstance();
						long timeInMillis = cursor.getLong(index);
						cal.setTimeInMillis(timeInMillis);
						field.set(obj, cal);
					} else if (clz.equals(Date.class)) {
						long timeInMillis = cursor.getLong(index);
						Date date = new Date(timeInMillis);
						field.set(obj, date);
					} else if (clz.equals(int.class))
						field.setInt(obj, cursor.getInt(index));
					else if (clz.equals(long.class))
						field.setLong(obj, cursor.getLong(index));
					else if (clz.equals(boolean.class))
						field.setBoolean(obj, cursor.getInt(index) == 1);
					else if (clz.equals(float.class))
						field.setFloat(obj, cursor.getFloat(index));
					else if (clz.equals(double.class))
						field.setDouble(obj, cursor.getDouble(index));
					else if (clz.equals(String.class)) {
						String value = cursor.getString(index);
						// A NULL text column becomes an empty string, so String fields read back
						// non-null.
						if (value == null)
							value = "";
						field.set(obj, value);
					}
				} catch (Exception ex) {
					MyLog .e(TAG, "RO-Mapping failed.", ex);
				}
			}
		}
	}
	
	/**
	 * O-R: 通过反射操作,obj内容 --> values
	 */
	public static <T> void mapping(T obj,ContentValues values){
		Field[] fields=obj.getClass().getFields();
		for(Field field:fields){
			Column column=field.getAnnotation(Column.class);
			String filedname=field.getName();
			// identity is never written, which leaves the autoincrement key to assign it on
			// insert.
			if(column!=null && !filedname.equals("identity")){
				String name=getColumnName(filedname);
				Class<?> clz=field.getType();
				try {
					if (clz.equals(int.class))
						values.put(name, field.getInt(obj));
					else if (clz.equals(long.class))
						values.put(name, field.getLong(obj));
					else if (clz.equals(boolean.class))
						values.put(name, field.getBoolean(obj));
					else if (clz.equals(float.class))
						values.put(name, field.getFloat(obj));
					else if (clz.equals(String.class))
						values.put(name, (String) field.get(obj));
					else if (clz.equals(Calendar.class)) {
						Calendar cal = (Calendar) field.get(obj);
						// A null Calendar or Date is left out of values entirely rather than
						// written as NULL.
						if (cal != null)
							values.put(name, cal.getTimeInMillis());
					} else if (clz.equals(Date.class)) {
						Date date = (Date) field.get(obj);
						if (date != null)
							values.put(name, date.getTime());
					} else if (clz.equals(double.class))
						values.put(name, field.getDouble(obj));
				} catch (Exception ex) {
					MyLog.e(TAG, "OR-Mapping failed.", ex);
				}
			}
		}
	}
	
	
	
	
}
