/*
 * Loads a country list in two stages: create() copies each JSON object's id and name into a
 * staging table, and saveInFinalTable() then empties the final table and copies every staged row
 * into it in one INSERT ... SELECT. Both tables have the same two columns, which is what lets that
 * copy work. deleteAll() clears only the staging table, so calling it before create() keeps rows
 * from an earlier batch from being copied again. Errors are shown through showingErrorMessage and
 * passed to HandleTryCatchException rather than thrown.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;
import android.content.ContentValues;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountriesModel extends CommonModel {

	private static final String TABLE_COUNTRIES = "table_countries";
	private static final String TABLE_COUNTRIES_TEMPORARY = "table_countries_temporary";
	private static final String KEY_COUNTRY_NAME = "country_name";
	/**
	 * Both CREATE statements must keep the same columns in the same order, because
	 * saveInFinalTable copies rows with SELECT * and no column list.
	 */
	private static final String CREATE_TABLE_COUNTRIES = "CREATE TABLE " + getTableCountries() + "(" + getKeyCountryId()
			+ " INTEGER," + getKeyCountryName() + " TEXT)";
	private static final String CREATE_TABLE_COUNTRIES_TEMPORARY = "CREATE TABLE "
			+ getTableCountriesTemporary() + "(" + getKeyCountryId() + " INTEGER," + getKeyCountryName()
			+ " TEXT)";

	public CountriesModel(Activity activity) {
		super(activity);
	}

	public static String getTableCountries() {
		return TABLE_COUNTRIES;
	}

	public static String getTableCountriesTemporary() {
		return TABLE_COUNTRIES_TEMPORARY;
	}

	public static String getKeyCountryName() {
		return KEY_COUNTRY_NAME;
	}

	public static String getCreateTableCountries() {
		return CREATE_TABLE_COUNTRIES;
	}

	public static String getCreateTableCountriesTemporary() {
		return CREATE_TABLE_COUNTRIES_TEMPORARY;
	}

	/**
	 * Each element must be a JSON object whose keys match the column names. The result is the row
	 * id of the last insert only, or 0 for an empty array; for three countries it is the id of the
	 * third row.
	 */
	public long create(JSONArray Countries) {
		long inserted_id = 0;
		try {
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			for (int i = 0; i < Countries.length(); i++) {
				// An element that is not a JSONObject throws ClassCastException, which the
				// JSONException catch below does not handle.
				JSONObject _country = (JSONObject) Countries.get(i);
				ContentValues values = new ContentValues();
				values.put(getKeyCountryId(), _country.getInt(getKeyCountryId()));
				values.put(getKeyCountryName(), _country.getString(getKeyCountryName()));
				inserted_id = dataBaseManager.insert(getTableCountriesTemporary(), null, values);
			}
		} catch (JSONException e) {
			showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
		return inserted_id;
	}

	public void saveInFinalTable() {
		try {
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			// Passing a null where clause deletes every row, so the final table ends up holding
			// only what is staged now.
			dataBaseManager.delete(getTableCountries(), null, null);
			dataBaseManager.execSQL("INSERT INTO " + getTableCountries() + " SELECT * FROM "
					+ getTableCountriesTemporary());
		} catch (SQLException e) {
			showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
	}

	public void deleteAll() {
		try {
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			dataBaseManager.delete(getTableCountriesTemporary(), null, null);
		} catch (SQLException e) {
			showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
	}
}
