/*
 * Keeps device settings as a single row: createNewDeviceSettings updates that row when one exists
 * and inserts it otherwise. The other write methods only update, so they do nothing until that
 * first row exists. getDeviceSettings reads the first row into a DeviceSettingsController and
 * marks whether one was found. Every update passes a null where clause, so it rewrites all rows in
 * the table, which is why the table is kept to one. Existence is checked with
 * deviceSettingsExists(), a full query whose row count is compared against zero.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

public class DeviceSettingsModel extends CommonModel {

	private static final String TABLE_DEVICE_SETTINGS = "table_device_settings";
	private static final String KEY_LAST_DOWNLOAD_DATE = "last_download_date";
	private static final String KEY_LAST_DOWNLOAD_HOUR = "last_download_hour";
	/**
	 * The last-download date has no default and is never set by createNewDeviceSettings, so it
	 * reads back null until updateLastDownloadDate runs. The hour column falls back to '00:00:00'.
	 */
	private static final String CREATE_TABLE_DEVICE_SETTINGS = "CREATE TABLE " + getTableDeviceSettings() + "("
			+ getKeyCompanyId() + " TEXT," + getKeyCompanyCatalogId() + " TEXT," + getKeySellerCode() + " TEXT,"
			+ getKeyCostCenterCode() + " TEXT," + getKeyWarehouseCode() + " TEXT," + getKeyUpdating() + " INTEGER,"
			+ getKeyCollectorCode() + " TEXT," + getKeyCompanyCxc() + " TEXT," + getKeyLastDownloadDate() + " DATE,"
			+ getKeyLastDownloadHour() + " TEXT DEFAULT '00:00:00')";

	public DeviceSettingsModel(Activity activity) {
		super(activity);
	}

	public static String getTableDeviceSettings() {
		return TABLE_DEVICE_SETTINGS;
	}

	public static String getCreateTableDeviceSettings() {
		return CREATE_TABLE_DEVICE_SETTINGS;
	}

	public static String getKeyLastDownloadDate() {
		return KEY_LAST_DOWNLOAD_DATE;
	}

	public static String getKeyLastDownloadHour() {
		return KEY_LAST_DOWNLOAD_HOUR;
	}

	/**
	 * Seller code is not among the written values, so an update keeps the stored seller code and a
	 * fresh insert leaves it null until updateSellerDeviceSettings sets it. The result is whatever
	 * update or insert returns for the branch taken.
	 */
	public long createNewDeviceSettings(DeviceSettingsController deviceSettingsController) {
		long inserted_id = 0;
		// The check runs before the try and swallows its own SQLException, returning 0, so a
		// failed check sends control to the insert branch.
		int exists_settings = deviceSettingsExists();
		ContentValues values = new ContentValues();
		values.put(getKeyCompanyId(), deviceSettingsController.getDeviceSettingCompanyCode());
		values.put(getKeyCompanyCatalogId(), deviceSettingsController.getDeviceSettingCompanyCatalogCode());
		values.put(getKeyCostCenterCode(), deviceSettingsController.getDeviceSettingCostCenterCode());
		values.put(getKeyWarehouseCode(), deviceSettingsController.getDeviceSettingWarehouseCode());
		values.put(getKeyUpdating(), deviceSettingsController.getUpdating());
		values.put(getKeyCollectorCode(), deviceSettingsController.getDeviceSettingCollectorCode());
		values.put(getKeyCompanyCxc(), deviceSettingsController.getDeviceSettingCompanyCxc());
		try {
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			if (exists_settings > 0) {
				inserted_id = dataBaseManager.update(getTableDeviceSettings(), values, null, null);
			} else {
				inserted_id = dataBaseManager.insert(getTableDeviceSettings(), null, values);
			}
		} catch (SQLException e) {
			showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
		return inserted_id;
	}

	/**
	 * Writes seller and collector codes only when a settings row already exists; otherwise nothing
	 * is stored and 0 is returned.
	 */
	public long updateSellerDeviceSettings(DeviceSettingsController dsc) {
		long inserted_id = 0;
		int exists_settings = deviceSettingsExists();
		ContentValues values = new ContentValues();
		values.put(getKeySellerCode(), dsc.getDeviceSettingSellerCode());
		values.put(getKeyCollectorCode(), dsc.getDeviceSettingCollectorCode());
		try {
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			if (exists_settings > 0) {
				inserted_id = dataBaseManager.update(getTableDeviceSettings(), values, null, null);
			}
		} catch (SQLException e) {
			showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
		return inserted_id;
	}

	/**
	 * Returns the number of rows in the settings table, or 0 when it is empty, the query yields no
	 * cursor, or an SQLException occurs.
	 */
	private int deviceSettingsExists() {
		int rowsCount = 0;
		try {
			String SQLQuery = "SELECT * FROM " + getTableDeviceSettings();
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
			if (cursor != null && cursor.moveToFirst()) {
				rowsCount = cursor.getCount();
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
		return rowsCount;
	}

	/**
	 * Only the first row is read. The exists flag starts at 0 and becomes 1 only when a row is
	 * found, so callers can tell an empty table from stored values.
	 */
	@Override
	public DeviceSettingsController getDeviceSettings() {
		DeviceSettingsController dsc = new DeviceSettingsController();
		dsc.setDeviceSettingExists(0);
		try {
			String SQLQuery = "SELECT * FROM " + getTableDeviceSettings();
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
			if (cursor != null && cursor.moveToFirst()) {
				dsc.setDeviceSettingCompanyCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
				dsc.setDeviceSettingCompanyCatalogCode(ADGCursorGetString.getStringByColumnName(cursor,
						getKeyCompanyCatalogId()));
				dsc.setDeviceSettingSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
				dsc.setDeviceSettingCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor,
						getKeyCostCenterCode()));
				dsc.setDeviceSettingWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor,
						getKeyWarehouseCode()));
				dsc.setDeviceSettingExists(1);
				dsc.setUpdating(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUpdating()));
				dsc.setDeviceSettingCollectorCode(ADGCursorGetString.getStringByColumnName(cursor,
						getKeyCollectorCode()));
				dsc.setDeviceSettingCompanyCxc(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyCxc()));
				dsc.setLastDownloadDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyLastDownloadDate()));
				dsc.setLastDownloadHour(ADGCursorGetString.getStringByColumnName(cursor, getKeyLastDownloadHour()));
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			showingErrorMessage(e.getMessage());
		}
		return dsc;
	}

	/**
	 * Unlike the other update methods, this one skips the existence check and relies on the update
	 * simply matching no rows when the table is empty.
	 */
	public long updateUpdatingDeviceSettings(int _updating) {
		long inserted_id = 0;
		ContentValues values = new ContentValues();
		values.put(getKeyUpdating(), _updating);
		try {
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			inserted_id = dataBaseManager.update(getTableDeviceSettings(), values, null, null);
		} catch (SQLException e) {
			showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
		return inserted_id;
	}

	/**
	 * The date and hour are stored as the given strings without any format check, and only when a
	 * settings row exists; otherwise 0 is returned.
	 */
	public long updateLastDownloadDate(String date, String hour) {
		long inserted_id = 0;
		int exists_settings = deviceSettingsExists();
		ContentValues values = new ContentValues();
		values.put(getKeyLastDownloadDate(), date);
		values.put(getKeyLastDownloadHour(), hour);
		try {
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			if (exists_settings > 0) {
				inserted_id = dataBaseManager.update(getTableDeviceSettings(), values, null, null);
			}
		} catch (SQLException e) {
			showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
		return inserted_id;
	}
}
