/*
 * Keeps the sales device's number sequences in a local SQLite table and issues the next formatted
 * number from them. `create` merges sequences from a JSON array, updating matching rows and
 * inserting new ones. Every query is scoped to the company and seller codes read from the
 * `DeviceSettingsController` passed in. The two `getAvailable` methods pick, for each `ncf_type`,
 * the lowest `sequence_id` that still has a free number; `available`, `getSequence` and
 * `getSequenceExpirationDate` build on that result. `getSequence` both returns the formatted
 * number and advances the stored counter through `updateSequence`.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.NCFSequenceController;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCFSequenceModel extends CommonModel {

	/**
	 * Source of the company and seller codes that filter every read and update; it is read again
	 * on each call, so a changed setting takes effect on the next query.
	 */
	private final DeviceSettingsController deviceSettings;
	
	//table
	private static final String TABLE_NCF_SEQUENCES = "table_ncf_sequences";
	
	//keys	
	private static final String KEY_SEQUENCE_ID = "sequence_id";
	private static final String KEY_SERIE = "serie";
	private static final String KEY_NCF_TYPE = "ncf_type";
	private static final String KEY_NCF_START = "ncf_start";
    private static final String KEY_NCF_END = "ncf_end";
    private static final String KEY_NCF_CURRENT = "ncf_current";
    private static final String KEY_NCF_ALERT = "ncf_alert";
	private static final String KEY_CREATION_DATE = "creation_date";
	private static final String KEY_EXPIRATION_DATE = "expiration_date";
	private static final String KEY_ACTIVE = "active";
	private static final String KEY_EXPIRED = "expired";
	private static final String KEY_DATETIME = "datetime";
	
	//table ncf sequences create
	private static final String CREATE_TABLE_NCF_SEQUENCES = "CREATE TABLE "
            + getTableNcfSequences() + " ("
            + getKeyCompanyId() + " TEXT,"
            + getKeySellerCode() + " TEXT,"
            + getKeyBoxCode() + " TEXT,"
            + getKeySequenceId() + " INTEGER,"
            + getKeySerie() + " TEXT,"
            + getKeyNcfType() + " TEXT,"
            + getKeyNcfStart() + " INTEGER,"
            + getKeyNcfEnd() + " INTEGER,"
            + getKeyNcfCurrent() + " INTEGER,"
            + getKeyNcfAlert() + " INTEGER,"
            + getKeyCreationDate() + " TEXT,"
            + getKeyExpirationDate() + " TEXT,"
            + getKeyActive() + " INTEGER,"
            + getKeyExpired()	+ " INTEGER,"
            + getKeyDatetime() + " DATETIME)";
	
	/**
	 * Keeps the settings controller for later queries; no database work happens until a method is
	 * called.
	 */
	public NCFSequenceModel(Activity activity, DeviceSettingsController deviceSettings) {
		super(activity);

        this.deviceSettings = deviceSettings;
    }

    //escape single quotes for values placed inside SQL string literals
    private static String escapeSql(String value) {
        // Doubles each single quote so a value stays inside its SQL literal, for example `O'Neil`
        // becomes `O''Neil`; null is passed through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    //return table ncf_sequences
    public static String getTableNcfSequences() {
        return TABLE_NCF_SEQUENCES;
    }

    //return table ncf_sequences create
    public static String getCreateTableNcfSequences() {
        return CREATE_TABLE_NCF_SEQUENCES;
    }

    //return field sequence_id
    public static String getKeySequenceId() {
        return KEY_SEQUENCE_ID;
    }

    //return field serie
    public static String getKeySerie() {
        return KEY_SERIE;
    }

    //return field ncf_type
    public static String getKeyNcfType() {
        return KEY_NCF_TYPE;
    }

    //return field ncf_start
    public static String getKeyNcfStart() {
        return KEY_NCF_START;
    }

    //return field ncf_end
    public static String getKeyNcfEnd() {
        return KEY_NCF_END;
    }

    //return field ncf_current
    public static String getKeyNcfCurrent() {
        return KEY_NCF_CURRENT;
    }

    //return field ncf_alert
    public static String getKeyNcfAlert() {
        return KEY_NCF_ALERT;
    }

    //return field creation_date
    public static String getKeyCreationDate() {
        return KEY_CREATION_DATE;
    }

    //return field expiration_date
    public static String getKeyExpirationDate() {
        return KEY_EXPIRATION_DATE;
    }

    //return field active
    public static String getKeyActive() {
        return KEY_ACTIVE;
    }

    //return field expired
    public static String getKeyExpired() {
        return KEY_EXPIRED;
    }

    //return field datetime
    public static String getKeyDatetime() {
        return KEY_DATETIME;
    }
	
	//create ncf_sequence
	public long create(JSONArray JsonSequences) {

		// Reset so the method reports the result for this batch; after the loop it holds the
		// update or insert result of the last element only.
		inserted_id = 0;

		try {
		
			int length = JsonSequences.length();
		
			// A single manager serves every element in the loop.
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
	
			for ( int i = 0; i < length; i++ ) {
	
				JSONObject ncf_sequence;
	
				ncf_sequence = (JSONObject) JsonSequences.get(i);
	
				ContentValues values = new ContentValues();
	
				// Each `getString` or `getInt` throws if the key is missing, which jumps to the
				// catch block; elements already written stay in the table and the rest are
				// skipped.
				values.put(getKeyCompanyId(), ncf_sequence.getString(getKeyCompanyId()));
				values.put(getKeySellerCode(), ncf_sequence.getString(getKeySellerCode()));
				values.put(getKeyBoxCode(), ncf_sequence.getString(getKeyBoxCode()));
				values.put(getKeySequenceId(), ncf_sequence.getInt(getKeySequenceId()));
				values.put(getKeySerie(), ncf_sequence.getString(getKeySerie()));
				values.put(getKeyNcfType(), ncf_sequence.getString(getKeyNcfType()));
				values.put(getKeyNcfStart(), ncf_sequence.getInt(getKeyNcfStart()));
				values.put(getKeyNcfEnd(), ncf_sequence.getInt(getKeyNcfEnd()));
				values.put(getKeyNcfAlert(), ncf_sequence.getInt(getKeyNcfAlert()));
				values.put(getKeyCreationDate(), ncf_sequence.getString(getKeyCreationDate()));
				values.put(getKeyExpirationDate(), ncf_sequence.getString(getKeyExpirationDate()));
				values.put(getKeyActive(), ncf_sequence.getInt(getKeyActive()));
				values.put(getKeyExpired(), ncf_sequence.getInt(getKeyExpired()));
				// The stored timestamp is the local time of this write, not a value taken from the
				// JSON.
				values.put(getKeyDatetime(), DateTime.getDateTime("yyyy-MM-dd HH:mm:ss"));

				// The order must follow the `?` placeholders below: company, seller, box, type,
				// then sequence id as text.
				String[] whereArgs = { ncf_sequence.getString(getKeyCompanyId()),
									   ncf_sequence.getString(getKeySellerCode()),
									   ncf_sequence.getString(getKeyBoxCode()),
                                       ncf_sequence.getString(getKeyNcfType()),
                                       String.valueOf(ncf_sequence.getInt(getKeySequenceId()))};

                // `ncf_current` is left out of `values` here, so refreshing an existing sequence
                // keeps the counter this device has already advanced.
                inserted_id = dataBaseManager.update(getTableNcfSequences(),
						values,
                        getKeyCompanyId() + " = ? AND " +
                        getKeySellerCode() + " = ? AND " +
						getKeyBoxCode() + " = ? AND " +
                        getKeyNcfType() + " = ? AND " +
						getKeySequenceId() + " = ?", whereArgs);

                // A result of 0 is taken to mean no matching row. Only then is the counter taken
                // from the JSON, so a new sequence starts at the server's value.
                if ( inserted_id == 0 ) {

                    values.put(getKeyNcfCurrent(), ncf_sequence.getInt(getKeyNcfCurrent()));

                    inserted_id = dataBaseManager.insert( getTableNcfSequences(), null, values);
                }
			}

		}catch (Exception e) 
		{
			//error message
			showingErrorMessage(e.getMessage()); 
			//show errors
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}

		return inserted_id;
	}

	/**
	 * Lists this seller's sequences ordered by `sequence_id`; a null or empty `ncf_type` returns
	 * every type.
	 */
	public ArrayList<NCFSequenceController> get(String ncf_type) {
		
		ArrayList<NCFSequenceController> ncf_sequences = new ArrayList<>();
	
		try{
	
			// Both the stored columns and the setting values are trimmed, so stray spaces on
			// either side still match, unlike the availability queries.
			String sql = "SELECT * FROM " + getTableNcfSequences() + " " +
						 "WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + escapeSql(deviceSettings.getDeviceSettingCompanyCode()) + "') AND " +
						 "TRIM(" + getKeySellerCode() + ") = TRIM('" + escapeSql(deviceSettings.getDeviceSettingSellerCode()) + "')";
	
			// This type comparison is exact, with no `TRIM` on either side.
			if(!ADGString.emptyOrNull(ncf_type))
				sql += " AND " + getKeyNcfType() + " = '" + escapeSql(ncf_type) + "'";
				
			sql += " ORDER BY " + getKeySequenceId();
	
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
	
			Cursor cursor = dataBaseManager.rawQuery(sql);
	
			// With no rows the list is returned empty. If an error occurs partway through, the
			// items mapped so far are returned after the error is shown.
			if (cursor != null && cursor.getCount() > 0) {
	
				cursor.moveToFirst();
	
				while( !cursor.isAfterLast() ) {
	
					NCFSequenceController item = new NCFSequenceController();
					
					// Columns are read by name, so the mapping works with `SELECT *` regardless of
					// column order.
					item.setCompany_id(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
					item.setSeller_code(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
					item.setBox_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyBoxCode()));
					item.setSequence_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeySequenceId()));
					item.setSerie(ADGCursorGetString.getStringByColumnName(cursor, getKeySerie()));
					item.setNcf_type(ADGCursorGetString.getStringByColumnName(cursor, getKeyNcfType()));
					item.setNcf_start(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfStart()));
					item.setNcf_end(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfEnd()));
                    item.setNcf_current(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfCurrent()));
					item.setNcf_alert(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfAlert()));
					item.setCreation_date(ADGCursorGetString.getStringByColumnName(cursor, getKeyCreationDate()));
					item.setExpiration_date(ADGCursorGetString.getStringByColumnName(cursor, getKeyExpirationDate()));
					item.setActive(ADGCursorGetInt.getIntByColumnName(cursor, getKeyActive()));
					item.setExpired(ADGCursorGetInt.getIntByColumnName(cursor, getKeyExpired()));
	
					ncf_sequences.add( item );
	
					cursor.moveToNext();
				}
			}
	
			if (cursor != null) cursor.close();
	
		}catch (Exception e)
		{
			//error message
			showingErrorMessage(e.getMessage());
			//show errors
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
	
		return ncf_sequences;
	}

	/**
	 * Lists every sequence of the configured company for all sellers and types, in whatever order
	 * SQLite returns them.
	 */
	public ArrayList<NCFSequenceController> get( ) {
		
		ArrayList<NCFSequenceController> ncf_sequences = new ArrayList<>();
	
		try{
	
			// Unlike `get(String)`, this query has no seller filter and no `ORDER BY`.
			String sql = "SELECT * FROM " + getTableNcfSequences() + " " +
						 "WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + escapeSql(deviceSettings.getDeviceSettingCompanyCode()) + "')";
				
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
	
			Cursor cursor = dataBaseManager.rawQuery(sql);
	
			if (cursor != null && cursor.getCount() > 0) {
	
				cursor.moveToFirst();
	
				while( !cursor.isAfterLast() ) {
	
					NCFSequenceController item = new NCFSequenceController();
					
					item.setCompany_id(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
					item.setSeller_code(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
					item.setBox_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyBoxCode()));
					item.setSequence_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeySequenceId()));
					item.setSerie(ADGCursorGetString.getStringByColumnName(cursor, getKeySerie()));
					item.setNcf_type(ADGCursorGetString.getStringByColumnName(cursor, getKeyNcfType()));
					item.setNcf_start(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfStart()));
					item.setNcf_end(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfEnd()));
                    item.setNcf_current(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfCurrent()));
					item.setNcf_alert(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfAlert()));
					item.setCreation_date(ADGCursorGetString.getStringByColumnName(cursor, getKeyCreationDate()));
					item.setExpiration_date(ADGCursorGetString.getStringByColumnName(cursor, getKeyExpirationDate()));
					item.setActive(ADGCursorGetInt.getIntByColumnName(cursor, getKeyActive()));
					item.setExpired(ADGCursorGetInt.getIntByColumnName(cursor, getKeyExpired()));
	
					ncf_sequences.add( item );
	
					cursor.moveToNext();
				}
			}
	
			if (cursor != null) cursor.close();
	
		}catch (Exception e)
		{
			//error message
			showingErrorMessage(e.getMessage());
			//show errors
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
	
		return ncf_sequences;
	}

	public ArrayList<NCFSequenceController> getAvailable( ) {
		
		ArrayList<NCFSequenceController> ncf_sequences = new ArrayList<>();
	
		try{
	
			// Returns one row per ncf_type: the lowest sequence_id that still has a free number.
			// Here current >= start - 1 (start - 1 is a sequence not used yet) and current < end,
			// so current + 1 never passes end. For example, with start 1 and end 100, current 99
			// is listed and gives 100, while current 100 is left out. SQLite fills the other,
			// non-aggregated columns from the row that holds the MIN, so they all describe that
			// same sequence. Only the setting values are
			// trimmed here, so the stored codes must match exactly.
			String sql = "SELECT MIN(" + getKeySequenceId() + ") " + getKeySequenceId() + ", " +
						getKeyCompanyId() + ", " +
						getKeySellerCode() + ", " +
						getKeyBoxCode() + ", " +
						getKeySerie() + ", " +
						getKeyNcfType() + ", " +
						getKeyNcfStart() + ", " +
						getKeyNcfEnd() + ", " +
                        getKeyNcfCurrent() + ", " +
						getKeyNcfAlert() + ", " +
						getKeyCreationDate() + ", " +
						getKeyExpirationDate() + ", " +
						getKeyActive() + ", " +
						getKeyExpired() + " " +
						"FROM " + getTableNcfSequences() + " " +
						"WHERE " + getKeyCompanyId() + " = TRIM('" + escapeSql(deviceSettings.getDeviceSettingCompanyCode()) + "') AND " +
						getKeySellerCode() + " = TRIM('" + escapeSql(deviceSettings.getDeviceSettingSellerCode()) + "') AND " +
                        getKeyNcfCurrent() + " >= " + getKeyNcfStart() + " - 1 AND " +
                        getKeyNcfCurrent() + " < " + getKeyNcfEnd() + " " +
						"GROUP BY " + getKeyNcfType() + " " +
						"ORDER BY " + getKeyNcfType() + ", " +
						getKeySequenceId();
	
			// The result holds at most one row per `ncf_type`, so callers get one candidate
			// sequence per type.
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
	
			Cursor cursor = dataBaseManager.rawQuery(sql);
	
			if (cursor != null && cursor.getCount() > 0) {
	
				cursor.moveToFirst();
	
				while( !cursor.isAfterLast() ) {
	
					NCFSequenceController item = new NCFSequenceController();
					
					// The `MIN` result is aliased back to `sequence_id`, so it is read here under
					// the same column name as the plain queries.
					item.setCompany_id(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
					item.setSeller_code(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
					item.setBox_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyBoxCode()));
					item.setSequence_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeySequenceId()));
					item.setSerie(ADGCursorGetString.getStringByColumnName(cursor, getKeySerie()));
					item.setNcf_type(ADGCursorGetString.getStringByColumnName(cursor, getKeyNcfType()));
					item.setNcf_start(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfStart()));
					item.setNcf_end(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfEnd()));
                    item.setNcf_current(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfCurrent()));
					item.setNcf_alert(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfAlert()));
					item.setCreation_date(ADGCursorGetString.getStringByColumnName(cursor, getKeyCreationDate()));
					item.setExpiration_date(ADGCursorGetString.getStringByColumnName(cursor, getKeyExpirationDate()));
					item.setActive(ADGCursorGetInt.getIntByColumnName(cursor, getKeyActive()));
					item.setExpired(ADGCursorGetInt.getIntByColumnName(cursor, getKeyExpired()));
	
					ncf_sequences.add( item );
	
					cursor.moveToNext();
				}
			}
	
			if (cursor != null) cursor.close();
	
		}catch (Exception e)
		{
			//error message
			showingErrorMessage(e.getMessage());
			//show errors
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
	
		return ncf_sequences;
	}
	
	/**
	 * Same selection as `getAvailable()` but limited to one type, so the list holds zero or one
	 * item; `available`, `getSequence` and `getSequenceExpirationDate` all rely on it.
	 */
	public ArrayList<NCFSequenceController> getAvailable( String ncf_type ) {
	
		ArrayList<NCFSequenceController> ncf_sequences = new ArrayList<>();
	
		try{
	
			String sql = "SELECT MIN(" + getKeySequenceId() + ") " + getKeySequenceId() + ", " +
						 getKeyCompanyId() + ", " +
						 getKeySellerCode() + ", " +
						 getKeyBoxCode() + ", " +
						 getKeySerie() + ", " +
						 getKeyNcfType() + ", " +
						 getKeyNcfStart() + ", " +
						 getKeyNcfEnd() + ", " +
                         getKeyNcfCurrent() + ", " +
						 getKeyNcfAlert() + ", " +
						 getKeyCreationDate() + ", " +
						 getKeyExpirationDate() + ", " +
						 getKeyActive() + ", " +
						 getKeyExpired() + " " +
						 "FROM " + getTableNcfSequences() + " " +
						 "WHERE " + getKeyCompanyId() + " = TRIM('" + escapeSql(deviceSettings.getDeviceSettingCompanyCode()) + "') AND " +
						 getKeySellerCode() + " = TRIM('" + escapeSql(deviceSettings.getDeviceSettingSellerCode()) + "') AND " +
                         getKeyNcfCurrent() + " >= " + getKeyNcfStart() + " - 1 AND " +
                         getKeyNcfCurrent() + " < " + getKeyNcfEnd() + " AND " +
						 getKeyNcfType() + " = TRIM('" + escapeSql(ncf_type) + "') " +
						 "GROUP BY " + getKeyNcfType() + " " +
						 "ORDER BY " + getKeyNcfType() + ", " +
						 getKeySequenceId();
	
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
	
			Cursor cursor = dataBaseManager.rawQuery(sql);
	
			if (cursor != null && cursor.getCount() > 0) {
	
				cursor.moveToFirst();
	
				while( !cursor.isAfterLast() ) {
	
					NCFSequenceController item = new NCFSequenceController();
					
					item.setCompany_id(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
					item.setSeller_code(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
					item.setBox_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyBoxCode()));
					item.setSequence_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeySequenceId()));
					item.setSerie(ADGCursorGetString.getStringByColumnName(cursor, getKeySerie()));
					item.setNcf_type(ADGCursorGetString.getStringByColumnName(cursor, getKeyNcfType()));
					item.setNcf_start(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfStart()));
					item.setNcf_end(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfEnd()));
                    item.setNcf_current(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfCurrent()));
					item.setNcf_alert(ADGCursorGetInt.getIntByColumnName(cursor, getKeyNcfAlert()));
					item.setCreation_date(ADGCursorGetString.getStringByColumnName(cursor, getKeyCreationDate()));
					item.setExpiration_date(ADGCursorGetString.getStringByColumnName(cursor, getKeyExpirationDate()));
					item.setActive(ADGCursorGetInt.getIntByColumnName(cursor, getKeyActive()));
					item.setExpired(ADGCursorGetInt.getIntByColumnName(cursor, getKeyExpired()));
	
					ncf_sequences.add( item );
	
					cursor.moveToNext();
				}
			}
	
			if (cursor != null) cursor.close();
	
		}catch (Exception e)
		{
			//error message
			showingErrorMessage(e.getMessage()); 
			//show errors
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
	
		return ncf_sequences;
	}

	/**
	 * Advances the stored counter of one sequence by one and stamps the change time.
	 */
	public void updateSequence( String ncf_type, int sequence_id ) {

		// Created before the `try`, so a failure while building it is not caught here.
		DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

		try {

			// The increment is done in SQL (`ncf_current = ncf_current + 1`) instead of writing
			// back a value read earlier, so it always moves on from whatever is stored now. If no
			// row matches the type and id, nothing changes and no error is raised.
			String query = 	"UPDATE " + getTableNcfSequences() + " " +
							"SET " + getKeyNcfCurrent() + " = " + getKeyNcfCurrent() + " + 1, " + getKeyDatetime() + " = '" + DateTime.getDateTime("yyyy-MM-dd HH:mm:ss") + "' " +
							"WHERE " + getKeyCompanyId() + " = TRIM('" + escapeSql(deviceSettings.getDeviceSettingCompanyCode()) + "') AND " +
							getKeySellerCode() + " =  TRIM('" + escapeSql(deviceSettings.getDeviceSettingSellerCode()) + "') AND " +
							getKeySequenceId() + " = " + sequence_id + " AND " +
							getKeyNcfType() + " = TRIM('" + escapeSql(ncf_type) + "')";
				
			// Only `SQLException` is caught; any other exception reaches the caller.
			dataBaseManager.execSQL(query);
			
		} catch (SQLException e) {
			//error message
			showingErrorMessage(e.getMessage()); 
			//show errors
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
	}
	
	/**
	 * Reports whether the next number of an available sequence of this type falls inside its
	 * range, using the same arithmetic as `getSequence` but without writing anything.
	 */
	public boolean available ( String ncf_type ) {
	
		boolean result = false;
	
		// The returned objects are fresh copies, so the counter changes below affect only this
		// check and never the table.
		ArrayList<NCFSequenceController> ncf_sequences = getAvailable(ncf_type);
	
		if( ncf_sequences != null && ( !ncf_sequences.isEmpty() ) ) {
	
			for (NCFSequenceController sequence : ncf_sequences) {
	
				//if ncf_current is less than ncf_start then
				//set ncf_current equal ncf_start for validate
				//the next ncf available

                if ( sequence.getNcf_current() < sequence.getNcf_start() )
					sequence.setNcf_current( sequence.getNcf_start() - 1 );

                // For example, with start 1, end 100 and current 0, the candidate is 1 and the
                // result is true; with current 99 the candidate is 100, which is still within the
                // range.
                sequence.setNcf_current(sequence.getNcf_current() + 1);

                result = ( sequence.getNcf_current() >= sequence.getNcf_start() && sequence.getNcf_current() <= sequence.getNcf_end() );
	
				//break foreach if result is true
				if ( result ) break;
			}
		}
	
		return result;
	}
	
	/**
	 * Returns the next formatted number for the type and consumes it. Call `available` first: when
	 * no sequence is available the list is empty and `get(0)` throws `IndexOutOfBoundsException`.
	 */
	public String getSequence ( String ncf_type ) {
	
		NCFSequenceController ncf_sequence = getAvailable(ncf_type).get(0);
	
		int sequence;
	
		//if ncf_current is less than ncf_start then
		//set ncf_current equal ncf_start for get
		//the next ncf available
        if ( ncf_sequence.getNcf_current() < ncf_sequence.getNcf_start() )
		    ncf_sequence.setNcf_current( ncf_sequence.getNcf_start() - 1 );

        // Computed from the value read before the update, so the number returned is the one that
        // `updateSequence` then records as current.
        sequence = ncf_sequence.getNcf_current() + 1;
				
		//update sequence
		updateSequence( ncf_sequence.getNcf_type(), ncf_sequence.getSequence_id() );
	
		// The number is left-padded with zeros to eight digits. For example, serie `B`, type `01`
		// and current 41 give sequence 42 and the result `B0100000042`; the next call yields
		// `B0100000043`.
		return ncf_sequence.getSerie()
				+ ncf_sequence.getNcf_type()
				+ ADGString.repeat("0", (8 - String.valueOf(sequence).length()))
				+ sequence;
	}
	
	/**
	 * Reads the expiration date of the sequence that `getSequence` would use next, without
	 * advancing it; an empty result throws on `get(0)`, just as in `getSequence`.
	 */
	public String getSequenceExpirationDate ( String ncf_type ) {
	
		NCFSequenceController ncf_sequence = getAvailable(ncf_type).get(0);
	
		return ncf_sequence.getExpiration_date();
	}

}
