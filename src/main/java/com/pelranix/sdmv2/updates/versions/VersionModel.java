/*
 * Stores versions and their change notes in two SQLite tables and converts rows to and from
 * VersionController and VersionChangeController. create replaces the whole history from a JSON
 * array: it clears both tables, then inserts each version and passes that version's notes to
 * createChanges. The readers load versions and attach to each one the notes whose version_code
 * matches, so notes and versions are linked only by equal codes. Each method builds its own
 * DatabaseManager from CommonModel's activity and handler. SQLException or JSONException is
 * reported through showingErrorMessage and HandleTryCatchException, and the method then returns
 * its default value.
 */
package com.pelranix.sdmv2.updates.versions;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionModel extends CommonModel
{

	private static final String TABLE_VERSIONS = "table_versions";
	private static final String KEY_VERSION_CODE = "version_code";
	private static final String KEY_VERSION_NAME = "version_name";
	/**
	 * The getters used here return compile-time constants, so the SQL text is complete during
	 * static initialization; version_code is the INTEGER PRIMARY KEY, which allows only one row
	 * per code.
	 */
	private static final String CREATE_TABLE_VERSIONS = "CREATE TABLE " + getTableVersions() + " (" +
      getKeyVersionCode()+ " INTEGER PRIMARY KEY," +
      getKeyVersionName()+ " TEXT" +
      ")";

	private static final String TABLE_VERSION_CHANGES = "table_version_changes";
	private static final String KEY_VERSION_CHANGE_ID = "version_change_id";
	private static final String KEY_DESCRIPTION = "description";
	/**
	 * The notes table has its own autoincrement id and a plain version_code column that defaults
	 * to 0; no foreign key ties it to table_versions.
	 */
	private static final String CREATE_TABLE_VERSION_CHANGES = "CREATE TABLE " + getTableVersionChanges() + " (" +
      getKeyVersionChangeId()+ " INTEGER PRIMARY KEY AUTOINCREMENT," +
      getKeyVersionCode()+ " INTEGER DEFAULT 0," +
      getKeyDescription()+ " TEXT" +
      ")";

	//*********************************************************************************************
	//*********************************************************************************************
	//*********************************************************************************************
	//*********************************************************************************************

	public VersionModel(Activity activity)
	{
		super(activity);
	}

	//*********************************************************************************************
	//*********************************************************************************************
	//*********************************************************************************************
	//*********************************************************************************************

	public static String getTableVersions(){
		return TABLE_VERSIONS;
	}

	public static String getKeyVersionCode(){
		return KEY_VERSION_CODE;
	}

	public static String getKeyVersionName(){
		return KEY_VERSION_NAME;
	}

	public static String getCreateTableVersions(){
		return CREATE_TABLE_VERSIONS;
	}

	public static String getTableVersionChanges() {
		return TABLE_VERSION_CHANGES;
	}

	public static String getKeyVersionChangeId(){
		return KEY_VERSION_CHANGE_ID;
	}

	public static String getKeyDescription(){
		return KEY_DESCRIPTION;
	}

	public static String getCreateTableVersionChanges(){
		return CREATE_TABLE_VERSION_CHANGES;
	}

	//*********************************************************************************************
	//*********************************************************************************************
	//*********************************************************************************************
	//*********************************************************************************************

	public long create( JSONArray versions )
	{
		// The result is the id returned for the last version row inserted, or 0 when the array is
		// empty.
		long inserted_id = 0;

		try
		{
			// borrar todas las versiones
			delete();
			// Both tables are emptied before anything is inserted, so a JSONException part way
			// through leaves only the rows inserted up to that point.
			deleteChanges();

			DatabaseManager dataBaseManager = new DatabaseManager( getActivity(), getDbHandler() );

			for(int i=0; i < versions.length(); i++)
			{
				JSONObject _versions = (JSONObject) versions.get(i);

				ContentValues values = new ContentValues();
				// getInt and getString throw JSONException when a key is missing, which stops the
				// loop and skips every later version.
				values.put(getKeyVersionCode(), _versions.getInt(getKeyVersionCode()));
				values.put(getKeyVersionName(), _versions.getString(getKeyVersionName()));

				inserted_id = dataBaseManager.insert(getTableVersions(), null, values);

				// Each note carries its own version_code, and createChanges stores that value
				// rather than the enclosing version's code, so a note is shown under whatever
				// version its own code matches.
				if( _versions.has("version_changes") && _versions.getJSONArray("version_changes").length() > 0 ) {
					// crear registros
					createChanges( _versions.getJSONArray("version_changes") );
				}

			}

		} catch( JSONException e ) {
			showingErrorMessage( e.getMessage() );
			new HandleTryCatchException( getActivity(), getActivity(), e );
		}

		return inserted_id;
	}

	//*********************************************************************************************
	//*********************************************************************************************

	public long update( VersionController version )
	{
		// The return value holds whatever DatabaseManager.update returns, despite the variable's
		// name.
		long inserted_id = 0;

		try
		{
			DatabaseManager dataBaseManager = new DatabaseManager( getActivity(), getDbHandler() );

			ContentValues values = new ContentValues();
			values.put(getKeyVersionCode(), version.getVersion_code());
			values.put(getKeyVersionName(), version.getVersion_name());

			// Rows are matched by version_code, so only the name can change this way, and the
			// version's notes are left untouched.
			String[] args = {String.valueOf(version.getVersion_code())};

			inserted_id = dataBaseManager.update(getTableVersions(), values, getKeyVersionCode() + " = ?", args);

		} catch( SQLException e ) {
			showingErrorMessage( e.getMessage() );
			new HandleTryCatchException( getActivity(), getActivity(), e );
		}

		return inserted_id;
	}

	//*********************************************************************************************
	//*********************************************************************************************

	public ArrayList<VersionController> get()
	{
		ArrayList<VersionController> versions = new ArrayList<>();

		try
		{
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			// The query passes no filter, so every stored version is read.
			Cursor c = dataBaseManager.query(getTableVersions(), null, null, null);

			if( c != null && c.getCount() > 0 )
			{
				c.moveToFirst();
				while( !c.isAfterLast() )
				{
					VersionController version = new VersionController();
					version.setVersion_code( ADGCursorGetInt.getIntByColumnName(c, getKeyVersionCode() ));
					version.setVersion_name( ADGCursorGetString.getStringByColumnName(c, getKeyVersionName() ));
					// A separate notes query runs for each version; with three versions this
					// method makes four queries in total.
					version.setVersion_changes(getVersionChanges(version.getVersion_code()));

					versions.add(version);

					c.moveToNext();
				}

				c.close();
			}
		} catch( SQLException e ) {
			showingErrorMessage( e.getMessage() );
			new HandleTryCatchException( getActivity(), getActivity(), e );
		}

		// An empty table returns an empty list rather than null.
		return versions;
	}

	//*********************************************************************************************
	//*********************************************************************************************

	public VersionController get( int version_code )
	{
		// Returns null when no row has this code; otherwise the result holds the name and the
		// matching notes.
		VersionController version = null;

		try
		{
			DatabaseManager dataBaseManager = new DatabaseManager( getActivity(), getDbHandler() );
			Cursor c = dataBaseManager.query( getTableVersions(), null, getKeyVersionCode() + " = ?", new String[]{String.valueOf(version_code)});

			// moveToFirst returns false on an empty cursor, so no object is built for a missing
			// code.
			if( c != null && c.moveToFirst() )
			{
				version = new VersionController();
				version.setVersion_code( ADGCursorGetInt.getIntByColumnName( c, getKeyVersionCode() ));
				version.setVersion_name( ADGCursorGetString.getStringByColumnName( c, getKeyVersionName() ));
				version.setVersion_changes(getVersionChanges(version_code));

				c.close();
			}
		} catch( SQLException e ) {
			showingErrorMessage( e.getMessage() );
			new HandleTryCatchException( getActivity(), getActivity(), e );
		}

		return version;
	}

	//*********************************************************************************************
	//*********************************************************************************************

	public void delete()
	{
		try {
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
			// Passing a null where clause deletes every row; create relies on this to start from
			// an empty table.
			dataBaseManager.delete( getTableVersions(), null, null);
		} catch( SQLException e ) {
			showingErrorMessage( e.getMessage() );
			new HandleTryCatchException( getActivity(), getActivity(), e );
		}
	}

	//*********************************************************************************************
	//*********************************************************************************************

	public void delete( int version_code )
	{
		try {
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
			// Only the version row is removed; notes with this code stay in table_version_changes.
			dataBaseManager.delete( getTableVersions(), getKeyVersionCode() + " = ?",
        new String[]{String.valueOf(version_code)});
		} catch( SQLException e ) {
			showingErrorMessage( e.getMessage() );
			new HandleTryCatchException( getActivity(), getActivity(), e );
		}
	}

	//*********************************************************************************************
	//*********************************************************************************************
	//*********************************************************************************************
	//*********************************************************************************************

	public long createChanges( JSONArray version_changes )
	{
		// The table is not cleared first, so calling this directly appends notes; only create
		// pairs it with deleteChanges.
		long inserted_id=0;

		try
		{
			DatabaseManager dataBaseManager = new DatabaseManager( getActivity(), getDbHandler() );

			for(int i=0; i < version_changes.length(); i++)
			{
				JSONObject _modules = (JSONObject) version_changes.get(i);

				ContentValues values = new ContentValues();
				values.put(getKeyVersionCode(), _modules.getInt(getKeyVersionCode()));
				values.put(getKeyDescription(), _modules.getString(getKeyDescription()));

				// The result is the id of the last note inserted, or 0 when the array is empty.
				inserted_id= dataBaseManager.insert( getTableVersionChanges(), null, values);
			}

		} catch( JSONException e ) {
			showingErrorMessage( e.getMessage() );
			new HandleTryCatchException( getActivity(), getActivity(), e );
		}

		return inserted_id;
	}

	//*********************************************************************************************
	//*********************************************************************************************

	public ArrayList<VersionChangeController> getVersionChanges() {
		// Reads every note, whatever version it belongs to.
		ArrayList<VersionChangeController> versionChanges = new ArrayList<>();

		try
		{
			DatabaseManager dataBaseManager = new DatabaseManager( getActivity(), getDbHandler() );
			Cursor c = dataBaseManager.query( getTableVersionChanges(), null, null, null);

			if( c != null && c.getCount() > 0 )
			{
				c.moveToFirst();
				while (!c.isAfterLast())
				{
					VersionChangeController versionChange = new VersionChangeController();
					versionChange.setVersion_change_id( ADGCursorGetInt.getIntByColumnName(c, getKeyVersionChangeId() ));
					versionChange.setVersion_code( ADGCursorGetInt.getIntByColumnName(c, getKeyVersionCode() ));
					versionChange.setDescription( ADGCursorGetString.getStringByColumnName(c, getKeyDescription() ));

					versionChanges.add(versionChange);

					c.moveToNext();
				}
			}

			// The null check guards the close, because the cursor is used above only when it holds
			// rows.
			if(c != null)
				c.close();

		} catch( SQLException e ) {
			showingErrorMessage( e.getMessage() );
			new HandleTryCatchException( getActivity(), getActivity(), e );
		}

		return versionChanges;
	}

	//*********************************************************************************************
	//*********************************************************************************************

	public ArrayList<VersionChangeController> getVersionChanges( int version_code )
	{
		// Returns only the notes whose version_code equals the argument, or an empty list when
		// none match.
		ArrayList<VersionChangeController> versionChanges = new ArrayList<>();

		try
		{
			DatabaseManager dataBaseManager = new DatabaseManager( getActivity(), getDbHandler() );
			Cursor c = dataBaseManager.query(getTableVersionChanges(), null, getKeyVersionCode() + " = ?", new String[] {String.valueOf(version_code)});

			if( c != null && c.getCount() > 0 )
			{
				c.moveToFirst();
				while (!c.isAfterLast())
				{
					VersionChangeController versionChange = new VersionChangeController();
					versionChange.setVersion_change_id(ADGCursorGetInt.getIntByColumnName(c, getKeyVersionChangeId()));
					versionChange.setVersion_code(ADGCursorGetInt.getIntByColumnName(c, getKeyVersionCode()));
					versionChange.setDescription(ADGCursorGetString.getStringByColumnName(c, getKeyDescription()));

					versionChanges.add(versionChange);

					c.moveToNext();
				}
			}

			if(c != null)
				c.close();
		} catch( SQLException e ) {
			showingErrorMessage( e.getMessage() );
			new HandleTryCatchException( getActivity(), getActivity(), e );
		}

		return versionChanges;
	}

	//*********************************************************************************************
	//*********************************************************************************************

	public void deleteChanges(){
		try {
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
			// Empties the whole notes table; create calls it together with delete so that the two
			// tables are cleared at the same time.
			dataBaseManager.delete( getTableVersionChanges(), null, null);
		} catch( SQLException e ) {
			showingErrorMessage( e.getMessage() );
			new HandleTryCatchException( getActivity(), getActivity(), e );
		}
	}

	//*********************************************************************************************
	//*********************************************************************************************

}
