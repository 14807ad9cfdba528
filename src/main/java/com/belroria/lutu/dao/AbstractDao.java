/*
 * Generic SQLite access for entity classes, built on the shared database held by the Deeper
 * singleton. The query and write methods first call checkTable so the class's table exists. They
 * then work on the table name and columns that PersistenceHelper derives from the class. Reads
 * turn each cursor row into a new instance through the no-arg constructor and
 * PersistenceHelper.mapping, writes turn an entity into ContentValues the same way, and rows are
 * addressed by the entity's identity field. The two batch methods wrap repeated insert or update
 * calls in one transaction.
 */
package com.belroria.lutu.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.db.CursorHelper;
import com.belroria.lutu.db.PersistenceHelper;
import com.belroria.lutu.entity.BaseEntity;
import com.belroria.lutu.utils.MyLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AbstractDao {
    /**
     * Classes whose DDL has already been run; it is shared by every subclass and never cleared, so
     * a class's create statement runs at most once while the process lives.
     */
    private static Set<Class> tables = new HashSet<Class>();
    private static final String TAG = AbstractDao.class.getSimpleName();

    /**
     * Reads every row of the class's table with no filter or ORDER BY, so rows come back in
     * whatever order SQLite returns them.
     */
    public static <T> List<T> getAll(Class<T> clazz) {
        checkTable(clazz);
        Cursor cursor = Deeper.getInstance().database.query(PersistenceHelper.getTableName(clazz), PersistenceHelper.getColumnNames(clazz), null, null, null, null, null);
        return buildResult(clazz, cursor);
    }

    /**
     * Arguments pass straight to the database query, so selection uses ? placeholders filled from
     * selectionArgs and limit is a SQL LIMIT string such as "10" or "20,10".
     */
    public static <T> List<T> getAll(Class<T> clazz, boolean isDistinct,
                                     String selection, String[] selectionArgs, String groupBy, String having,
                                     String orderBy, String limit) {
        checkTable(clazz);
        Cursor cursor = Deeper.getInstance().database.query(isDistinct, PersistenceHelper.getTableName(clazz), PersistenceHelper.getColumnNames(clazz), selection, selectionArgs, groupBy, having, orderBy, limit);
        return buildResult(clazz, cursor);
    }

    /**
     * Walks the cursor from the first row to past the last, creating one instance per row; a row
     * whose instantiation or mapping throws is logged and skipped, so the list can be shorter than
     * the row count. The cursor is closed here, so callers must not reuse it.
     */
    private static <T> List<T> buildResult(Class<T> clazz, Cursor cursor) {
        List<T> result = new ArrayList<T>();
        if (cursor != null)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        T object = clazz.newInstance();
                        PersistenceHelper.mapping(object, cursor);
                        result.add(object);
                    } catch (Exception e) {
                        MyLog.e(AbstractDao.class.getSimpleName(),
                                e.getLocalizedMessage(), e);
                    }
                    // Advancing outside the try means a row that failed to map is still passed
                    // over instead of being retried forever.
                    cursor.moveToNext();

                }
            }
        cursor.close();

        return result;
    }

    /**
     * Looks up one row by its identity column; returns null when no row matches or when
     * instantiation or mapping throws.
     */
    public static <T> T getObject(Class<T> clazz, long identity) {
        checkTable(clazz);
        Cursor cursor = Deeper.getInstance().database.query(PersistenceHelper.getTableName(clazz), PersistenceHelper.getColumnNames(clazz),
                "identity=?", new String[]{String.valueOf(identity)}, null, null, null);
        T object = null;
        if (cursor.getCount() != 0)
            if (cursor.moveToFirst()) {
                try {
                    object = clazz.newInstance();
                    PersistenceHelper.mapping(object, cursor);
                } catch (Exception e) {
                    MyLog.e(AbstractDao.class.getSimpleName(),
                            e.getLocalizedMessage(), e);
                }
            }
        cursor.close();

        return object;
    }

    /**
     * Same as the identity lookup but with a caller-supplied filter; when several rows match, only
     * the first in the cursor is mapped, and no order is applied.
     */
    public static <T> T getObject(Class<T> clazz, String selection,
                                  String[] selectionArgs) {
        checkTable(clazz);
        Cursor cursor = Deeper.getInstance().database.query(PersistenceHelper.getTableName(clazz), PersistenceHelper.getColumnNames(clazz), selection, selectionArgs, null, null, null);
        T object = null;
        if (cursor.getCount() != 0)
            if (cursor.moveToFirst()) {
                try {
                    object = clazz.newInstance();
                    PersistenceHelper.mapping(object, cursor);
                } catch (Exception e) {
                    MyLog.e(AbstractDao.class.getSimpleName(),
                            e.getLocalizedMessage(), e);
                }
            }

        cursor.close();

        return object;
    }

    /**
     * Writes a new row and stores the returned row id into identity, so later update and delete
     * calls can address this row.
     */
    public static long insert(BaseEntity object) {
        checkTable(object.getClass());
        ContentValues values = new ContentValues();
        PersistenceHelper.mapping(object, values);
        MyLog.d(TAG,"---------------------insert: "+object.getClass());
        // insertOrThrow raises SQLException instead of returning -1, so a failed insert leaves
        // identity unchanged and the error reaches the caller, which lets batchInsertByTransaction
        // roll back.
        long ireturn = Deeper.getInstance().database.insertOrThrow(PersistenceHelper.getTableName(object.getClass()), null, values);
        object.identity = ireturn;
        return ireturn;
    }

    /**
     * Rewrites every mapped column of the row whose identity equals the entity's and returns the
     * number of rows changed, which is 0 when no row has that identity.
     */
    public static int update(BaseEntity object) {
        checkTable(object.getClass());
        ContentValues values = new ContentValues();
        PersistenceHelper.mapping(object, values);
        int i = Deeper.getInstance().database.update(PersistenceHelper.getTableName(object.getClass()), values,
                "identity=?",
                new String[]{String.valueOf(object.identity)}
        );
        return i;
    }

    /**
     * Removes the row with the entity's identity and returns the count deleted; the entity object
     * keeps its identity value.
     */
    public static int delete(BaseEntity object) {
        checkTable(object.getClass());
        int i = Deeper.getInstance().database.delete(PersistenceHelper.getTableName(object.getClass()), "identity=?",
                new String[]{String.valueOf(object.identity)}
        );
        return i;
    }

    /**
     * Deletes by row id without needing an instance; clazz only selects the table.
     */
    public static int delete(Class clazz, long identity) {
        checkTable(clazz);
        int i = Deeper.getInstance().database.delete(PersistenceHelper.getTableName(clazz), "identity=?",
                new String[]{String.valueOf(identity)}
        );
        return i;
    }

    /**
     * Lazily creates the table for a class by running the DDL from PersistenceHelper on first use.
     * A SQLException is logged and the class is still recorded in tables, so the DDL is not tried
     * again in this process.
     */
    public static void checkTable(Class tableClass) {
        if (!tables.contains(tableClass)) {
            try {
                String ddl = PersistenceHelper.getDDL(tableClass);
                Deeper.getInstance().database.execSQL(ddl);
            } catch (SQLException e) {
                MyLog.e(TAG, "Create Database Failed! ", e);
            }
            tables.add(tableClass);
        }
    }

    /**
     * 通过事物批量提交
     */
    public static void batchInsertByTransaction(List<BaseEntity> entityList) {
        // Null or empty input returns before any transaction is opened.
        if (entityList == null || entityList.size() == 0) {
            return;
        }
        // All or nothing. Any failed insert skips setTransactionSuccessful, so endTransaction
        // rolls every row back. The exception is logged and rethrown.
        long[] identities = new long[entityList.size()];
        int index = 0;
        Deeper.getInstance().database.beginTransaction();
        try {
            for (BaseEntity entity : entityList) {
                // Entities inserted before a failure get their previous identity back when
                // their rows are rolled back.
                identities[index++] = entity.identity;
                insert(entity);
            }
            // Success is marked only after the whole loop, so the endTransaction in finally
            // commits all rows together.
            Deeper.getInstance().database.setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.e(TAG, "batch Insert By Transaction Failed! ", e);
            // index counts the entities whose old identity was saved. With three entities and the
            // second insert throwing, index is 2, so the first two get their saved identity back.
            for (int j = 0; j < index; j++) {
                entityList.get(j).identity = identities[j];
            }
            throw new RuntimeException(e);
        } finally {
            Deeper.getInstance().database.endTransaction();
        }

    }

    //通过事务批量更新
    public static void batchUpdateByTransaction(List<BaseEntity> entityList) {
        // Unlike the batch insert there is no empty check: an empty list commits an empty
        // transaction, and a null list fails inside the try and surfaces as a RuntimeException.
        // Any failed update rolls back all of them; update does not change the entities, so
        // nothing is restored.
        Deeper.getInstance().database.beginTransaction();
        try {
            for (BaseEntity entity : entityList) {
                update(entity);
            }
            Deeper.getInstance().database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            Deeper.getInstance().database.endTransaction();
        }


    }

    /**
     * 获取总数量
     *
     * @param tableClass
     * @return
     */
    public static int getCount(Class tableClass) {
        // Returns 0 both for an empty table and when the query fails, for example when the table
        // was never created, since this method does not call checkTable.
        int count = 0;
        Cursor cursor = null;
        try {
            // The ct alias lets CursorHelper read the single result column by name.
            String sql = "select count(*) ct from " + PersistenceHelper.getTableName(tableClass);
            cursor = Deeper.getInstance().database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = CursorHelper.getInt(cursor, "ct");
            }
        } catch (Exception e) {
            MyLog.e(TAG, "Get Cursor Error:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
