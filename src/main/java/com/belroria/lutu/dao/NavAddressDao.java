/*
 * Keeps navigation history in t_nav_historyaddress_hint. Rows with type below 2 form the address
 * list. Rows with type 2 form the road list and are looked up by the address and e_address pair.
 * Adds and updates set createDate and updateDate to the current time before going through
 * AbstractDao, so the newest or most recently touched row comes first in the create_date DESC
 * lists. Reads query the table directly and map rows with forNextCursor or inline code.
 */
package com.belroria.lutu.dao;

import android.database.Cursor;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.db.PersistenceHelper;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class NavAddressDao extends AbstractDao {
	private static final String TAG = NavAddressDao.class.getSimpleName();

	/**
	 * Both add methods do the same work: set creation and update time to now, insert, and return
	 * the new row id, which insert also stores in identity.
	 */
	public static long addNavEntity(NavAddressEntity navAddressEntity) {
		navAddressEntity.createDate = DateUtil.getTimeMillis();
		navAddressEntity.updateDate = navAddressEntity.createDate;
		return insert(navAddressEntity);
	}

	public static long addNavAddress(NavAddressEntity navAddressEntity) {
		navAddressEntity.createDate = DateUtil.getTimeMillis();
		navAddressEntity.updateDate = navAddressEntity.createDate;
		return insert(navAddressEntity);
	}

	/**
	 * createDate is reset to now as well, so an updated entry moves to the top of lists ordered by
	 * create_date; the entity must carry the identity of an existing row or nothing changes.
	 */
	public static void updateNavAddressEntity(NavAddressEntity navAddressEntity) {
		navAddressEntity.createDate = DateUtil.getTimeMillis();
		navAddressEntity.updateDate = navAddressEntity.createDate;
		update(navAddressEntity);
	}

	/**
	 * Finds the stored row with the same start and end address and copies its identity onto
	 * updateEntity, because AbstractDao.update matches rows by identity. When several rows match
	 * only the first is used, and when none match nothing is written.
	 */
	public static void updateNavRoadEntity(NavAddressEntity updateEntity) {
		Cursor cursor = Deeper.getInstance().database.query(
				"t_nav_historyaddress_hint", null,
				"address=? and e_address=?",
				new String[] { updateEntity.address, updateEntity.eAddress },
				null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			NavAddressEntity entity = new NavAddressEntity();
			entity.updateDate = (cursor.getLong(cursor
					.getColumnIndex("update_date")));
			entity.identity = (cursor.getLong(cursor
					.getColumnIndex("identity")));
			entity.createDate = (cursor.getLong(cursor
					.getColumnIndex("create_date")));
			updateEntity.identity = entity.identity;
			updateEntity.createDate = DateUtil.getTimeMillis();
			updateEntity.updateDate = updateEntity.createDate;
			update(updateEntity);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Returns address entries newest first; the list is null only if the query itself throws, and
	 * empty when there are no rows.
	 */
	public static List<NavAddressEntity> getNavAddressEntityListSortDesc() {
		Cursor cursor = null;
		List<NavAddressEntity> list = null;
		try {
			cursor = Deeper.getInstance().database.query(
					"t_nav_historyaddress_hint", null, "type<2", null, null,
					null, "create_date DESC");
			list = new ArrayList<NavAddressEntity>();
			forNextCursor(cursor, list);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;

	}

	/**
	 * Same as the address list but only for type 2 rows.
	 */
	public static List<NavAddressEntity> getNavRoadEntityListSortDesc() {
		Cursor cursor = null;
		List<NavAddressEntity> list = null;
		try {
			cursor = Deeper.getInstance().database.query(
					"t_nav_historyaddress_hint", null, "type=?",
					new String[] { "2" }, null,
					null, "create_date DESC");
			list = new ArrayList<NavAddressEntity>();
			forNextCursor(cursor, list);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;

	}

	/**
	 * Maps every column, including the end-point fields and type, into a new entity per row; an
	 * exception stops the loop but keeps the rows already added, and closing the cursor is left to
	 * the caller.
	 */
	private static void forNextCursor(Cursor cursor,
			List<NavAddressEntity> list) {
		try {
			if (cursor != null && cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					NavAddressEntity entity = new NavAddressEntity();
					entity.updateDate = (cursor.getLong(cursor
							.getColumnIndex("update_date")));
					entity.identity = (cursor.getLong(cursor
							.getColumnIndex("identity")));
					entity.createDate = (cursor.getLong(cursor
							.getColumnIndex("create_date")));

					entity.address = (cursor.getString(cursor
							.getColumnIndex("address")));
					entity.city = (cursor.getString(cursor
							.getColumnIndex("city")));
					entity.cityCode = (cursor.getString(cursor
							.getColumnIndex("city_code")));
					entity.latitude = (cursor.getDouble(cursor
							.getColumnIndex("latitude")));
					entity.longitude = (cursor.getDouble(cursor
							.getColumnIndex("longitude")));

					entity.eAddress = (cursor.getString(cursor
							.getColumnIndex("e_address")));
					entity.eCity = (cursor.getString(cursor
							.getColumnIndex("e_city")));
					entity.eCityCode = (cursor.getString(cursor
							.getColumnIndex("e_city_code")));
					entity.eLatitude = (cursor.getDouble(cursor
							.getColumnIndex("e_latitude")));
					entity.eLongitude = (cursor.getDouble(cursor
							.getColumnIndex("e_longitude")));
					entity.type = (cursor
							.getInt(cursor.getColumnIndex("type")));
					list.add(entity);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when at least one row of any type has this start address; errors are printed and
	 * reported as false.
	 */
	public static boolean isExistNavAddress(String address) {
		boolean isExists = false;
		try {
			Cursor cursor = Deeper.getInstance().database.query(
					"t_nav_historyaddress_hint", null, "address=?",
					new String[] { address }, null, null, null);
			if (cursor.moveToNext()) {
				if (cursor != null) {
					isExists = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isExists;
	}

	/**
	 * True when a row with this exact start and end pair exists, using the same match
	 * updateNavRoadEntity uses to find its row.
	 */
	public static boolean isExistNavRoad(String address, String eAddress) {
		boolean isExists = false;
		try {
			Cursor cursor = Deeper.getInstance().database.query(
					"t_nav_historyaddress_hint", null,
					"address=? and e_address=?", new String[] { address,
							eAddress }, null, null, null);
			if (cursor.moveToNext()) {
				if (cursor != null) {
					isExists = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isExists;
	}

	/**
	 * Maps only the start-point columns of the first row with this address, of any type; end-point
	 * fields and type stay at their defaults. Returns null when no row matches.
	 */
	public static NavAddressEntity getNavAddressEntity(String address) {

		Cursor cursor = Deeper.getInstance().database.query(
				"t_nav_historyaddress_hint", null, "address=?",
				new String[] { address }, null, null, null);
		NavAddressEntity entity = null;
		if (cursor != null && cursor.moveToFirst()) {
			entity = new NavAddressEntity();
			entity.updateDate = (cursor.getLong(cursor
					.getColumnIndex("update_date")));
			entity.identity = (cursor.getLong(cursor.getColumnIndex("identity")));
			entity.createDate = (cursor.getLong(cursor
					.getColumnIndex("create_date")));
			entity.address = (cursor.getString(cursor
					.getColumnIndex("address")));
			entity.city = (cursor.getString(cursor.getColumnIndex("city")));
			entity.cityCode = (cursor
					.getString(cursor.getColumnIndex("city_code")));
			entity.latitude = (cursor.getDouble(cursor
					.getColumnIndex("latitude")));
			entity.longitude = (cursor.getDouble(cursor
					.getColumnIndex("longitude")));
		}
		if (cursor != null) {
			cursor.close();
		}

		return entity;
	}

	/**
	 * Clears both address and road rows.
	 */
	public static void deleteAll() {
		Deeper.getInstance()
				.database
				.execSQL(
						"DELETE FROM "
								+ PersistenceHelper
										.getTableName(NavAddressEntity.class));
	}
	/**
	 * Deletes only rows with type below 2, leaving road rows in place.
	 */
	public static void deleteAddress() {
		Deeper.getInstance()
				.database.delete(
						PersistenceHelper
								.getTableName(NavAddressEntity.class),
						"type<?",
						new String[] { "2" });
	}

	/**
	 * Deletes only type 2 rows, leaving address rows in place.
	 */
	public static void deleteRoad() {
		Deeper.getInstance()
				.database.delete(
						PersistenceHelper
								.getTableName(NavAddressEntity.class),
						"type=?",
						new String[] { "2" });
	}
}
