/*
 * Stores one host connection record: createNewHost deletes every row before inserting, so at most
 * one row remains. getHost reads the first row into a HostsController, and existsHosts uses that
 * result to decide whether a host is configured, showing an alert when it is not. updateHost
 * rewrites every row with a null where clause, so it changes nothing until createNewHost has
 * stored a row. The test_column defined in the schema is never written or read by these methods.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

public class HostsModel extends CommonModel {

	private static final String TABLE_HOSTS = "table_hosts";
	private static final String KEY_HOST_ID = "host_id";
	private static final String KEY_HOST_USER = "host_user";
	private static final String KEY_HOST_PASSWORD = "host_password";
	private static final String KEY_HOST_PORT = "host_port";
	private static final String KEY_COMPANY_SERIAL = "company_serial";
	private static final String KEY_USER_SERIAL = "user_serial";
	private static final String KEY_SERIAL_VALIDATED = "serial_validated";
	private static final String KEY_TEST_COLUMN = "test_column";
	private static final String CREATE_TABLE_HOSTS = "CREATE TABLE " + getTableHosts() + " (" + getKeyHostId()
			+ " TEXT," + getKeyHostUser() + " TEXT," + getKeyHostPassword() + " TEXT," + getKeyHostPort()
			+ " INTEGER," + getKeyCompanySerial() + " TEXT," + getKeyUserSerial() + " TEXT," + getKeySerialValidated()
			+ " INTEGER," + getKeyTestColumn() + " TEXT)";

	public HostsModel(Activity activity) {
		super(activity);
	}

	public static String getTableHosts() {
		return TABLE_HOSTS;
	}

	public static String getKeyHostId() {
		return KEY_HOST_ID;
	}

	public static String getKeyHostUser() {
		return KEY_HOST_USER;
	}

	public static String getKeyHostPassword() {
		return KEY_HOST_PASSWORD;
	}

	public static String getKeyHostPort() {
		return KEY_HOST_PORT;
	}

	public static String getKeyCompanySerial() {
		return KEY_COMPANY_SERIAL;
	}

	public static String getKeyUserSerial() {
		return KEY_USER_SERIAL;
	}

	public static String getKeySerialValidated() {
		return KEY_SERIAL_VALIDATED;
	}

	public static String getKeyTestColumn() {
		return KEY_TEST_COLUMN;
	}

	public static String getCreateTableHosts() {
		return CREATE_TABLE_HOSTS;
	}

	/**
	 * A host counts as present when getHost returns a non-empty host id. When it does not, the
	 * alert is shown on the activity passed in, not on the model's own activity.
	 */
	public boolean existsHosts(Activity activity) {
		HostsController host = getHost();
		boolean response;
		if (host.getHostID().length() > 0) {
			response = true;
		} else {
			response = false;
		}
		if (!response) {
			CreateDialog.MessageAlert(activity, activity.getString(R.string.app_name_large),
					activity.getString(R.string.host_not_exists_message));
		}
		return response;
	}

	/**
	 * Clearing the table first is what keeps this a single-row table. If the delete throws, the
	 * insert is skipped and 0 is returned.
	 */
	public long createNewHost(HostsController host) {
		long inserted_id = 0;
		try {
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			dataBaseManager.execSQL("DELETE FROM " + getTableHosts());
			ContentValues values = new ContentValues();
			values.put(getKeyHostId(), host.getHostID());
			values.put(getKeyHostUser(), host.getHostUser());
			values.put(getKeyHostPassword(), host.getHostPassword());
			values.put(getKeyHostPort(), host.getHostPort());
			values.put(getKeyCompanySerial(), host.getCompanySerial());
			values.put(getKeyUserSerial(), host.getUserSerial());
			values.put(getKeySerialValidated(), host.getSerialValidated());
			inserted_id = dataBaseManager.insert(getTableHosts(), null, values);
		} catch (SQLException e) {
			showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
		return inserted_id;
	}

	/**
	 * Every stored column except test_column is overwritten. On an empty table the update matches
	 * nothing, so createNewHost must have run first.
	 */
	public long updateHost(HostsController host) {
		long inserted_id = 0;
		try {
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			ContentValues values = new ContentValues();
			values.put(getKeyHostId(), host.getHostID());
			values.put(getKeyHostUser(), host.getHostUser());
			values.put(getKeyHostPassword(), host.getHostPassword());
			values.put(getKeyHostPort(), host.getHostPort());
			values.put(getKeyCompanySerial(), host.getCompanySerial());
			values.put(getKeyUserSerial(), host.getUserSerial());
			values.put(getKeySerialValidated(), host.getSerialValidated());
			inserted_id = dataBaseManager.update(getTableHosts(), values, null, null);
		} catch (SQLException e) {
			showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
		return inserted_id;
	}

	/**
	 * An empty table or an SQLException returns a HostsController left with its default values.
	 * Only the first row is read, and the port and serial-validated columns are read as integers.
	 */
	public HostsController getHost() {
		HostsController host = new HostsController();
		try {
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			Cursor cursor = dataBaseManager.rawQuery("SELECT * FROM " + getTableHosts() + ";");
			if ((cursor != null) && (cursor.moveToFirst())) {
				host.setHostID(ADGCursorGetString.getStringByColumnName(cursor, getKeyHostId()));
				host.setHostUser(ADGCursorGetString.getStringByColumnName(cursor, getKeyHostUser()));
				host.setHostPassword(ADGCursorGetString.getStringByColumnName(cursor, getKeyHostPassword()));
				host.setHostPort(ADGCursorGetInt.getIntByColumnName(cursor, getKeyHostPort()));
				host.setCompanySerial(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanySerial()));
				host.setUserSerial(ADGCursorGetString.getStringByColumnName(cursor, getKeyUserSerial()));
				host.setSerialValidated(ADGCursorGetInt.getIntByColumnName(cursor, getKeySerialValidated()));
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
		return host;
	}
}
