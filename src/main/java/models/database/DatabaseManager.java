/*
 * Runs SQLite reads and writes through one SQLiteOpenHelper on behalf of an Activity. Each query
 * closes the cursor from the previous query, fetches a readable database, and keeps the new cursor
 * only if it has rows. Writes fetch a writable database and store the insert row ID or the update
 * or delete count in a field that the caller gets back. Exceptions are caught and printed, so a
 * failure shows up as a null cursor or as the stored count.
 */
package models.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelranix.utils.R;

import libs.ADGAlertDialog;

public class DatabaseManager {
	
	private Activity   		activity;
	private SQLiteOpenHelper  sqliteOpenHelper;
	private SQLiteDatabase   dataBase;
	private Cursor 			cursor;
	/**
	 * Holds the result of the last write: a row ID for insert, a row count for update or delete.
	 */
	private long 			affectedRows;
	
	/**
	 * Only stores the activity and the helper; no database is opened until the first query or
	 * write.
	 */
	public DatabaseManager(Activity _activity, SQLiteOpenHelper _sqliteOpenHelper) {
		try {
			setActivity(_activity);
			setSqLiteOpenHelper(_sqliteOpenHelper);
			setCursor(null);
			setAffectedRows(0);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Replaces the stored handle; if opening throws, the handle from before is kept.
	 */
	private void openDataBaseToWrite(){
		try {
			dataBase = getSqliteOpenHelper().getWritableDatabase();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void openDataBaseToRead(){
		try {
			dataBase = getSqliteOpenHelper().getReadableDatabase();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Closes the previous cursor first, so a caller must finish with a returned cursor before
	 * running the next query here. An exception or an empty result gives null; otherwise the
	 * cursor already sits on its first row, so the caller reads that row before moving on.
	 */
	public Cursor rawQuery(String sqlQuery){
		try {
			if(getCursor() != null && !getCursor().isClosed()){getCursor().close();}
			openDataBaseToRead();
			if(dataBase != null){
				setCursor(dataBase.rawQuery(sqlQuery, null));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			setCursor(null);
		}
		return getCursor();
	}
	
	/**
	 * Same close-and-open sequence as rawQuery, with no grouping or ordering; where and whereArgs
	 * bind as in SQLiteDatabase.query, for example "id = ?" with {"7"}.
	 */
	public Cursor query(String table, String[] columns, String where, String[] whereArgs){
		try {
			if(getCursor() != null && !getCursor().isClosed()){getCursor().close();}
			openDataBaseToRead();
			if(dataBase != null){
				setCursor(dataBase.query(table, columns, where, whereArgs, null, null, null));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			setCursor(null);
		}
		return getCursor();
	}
	
	/**
	 * Adds orderBy, for example "name ASC", as the ordering argument.
	 */
	public Cursor query(String table, String[] columns, String where, String[] whereArgs, String orderBy){
		try {
			if(getCursor() != null && !getCursor().isClosed()){getCursor().close();}
			openDataBaseToRead();
			if(dataBase != null){
				setCursor(dataBase.query(table, columns, where, whereArgs, null, null, orderBy));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			setCursor(null);
		}
		return getCursor();
	}
	
	/**
	 * Runs a statement that returns no rows on the handle from getReadableDatabase; failures are
	 * printed, not thrown.
	 */
	public void execSQL(String sqlQuery){
		try {
			openDataBaseToRead();
			if(dataBase != null){
				dataBase.execSQL(sqlQuery);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the row ID from SQLiteDatabase.insert, which is -1 when the insert fails; if an
	 * exception is caught, the value stored by the previous write is returned.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values){
		try {
			openDataBaseToWrite();
			if(dataBase != null){
				setAffectedRows(dataBase.insert(table, nullColumnHack, values));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return getAffectedRows();
	}
	
	/**
	 * Returns the number of changed rows, reset to 0 when an exception is caught.
	 */
	public long update(String table, ContentValues values, String whereClause, String[] whereArgs){
		try {
			openDataBaseToWrite();
			if(dataBase != null){
				setAffectedRows(dataBase.update(table, values, whereClause, whereArgs));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			setAffectedRows(0);
		}
		return getAffectedRows();
	}
	
	/**
	 * openDataBaseToWrite runs outside the try but catches its own exceptions; a caught delete
	 * exception returns the value stored by the previous write.
	 */
	public long delete(String table, String whereClause, String[] whereArgs){
		openDataBaseToWrite();
		try {
			if(dataBase != null){
				setAffectedRows(dataBase.delete(table, whereClause, whereArgs));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return getAffectedRows();
	}
	
	/**
	 * Shows alertMessage in ADGAlertDialog's error dialog, titled with the app_name_large string
	 * resource, which requires a non-null activity.
	 */
	public void showingErrorMessage(String alertMessage){
		ADGAlertDialog.setTitle(getActivity().getString(R.string.app_name_large));
		ADGAlertDialog.setMessage(alertMessage);
		ADGAlertDialog.CustomError(activity);
	}
	
 	
	public SQLiteDatabase getDataBase() {
		return dataBase;
	}

 	public void setDataBase(SQLiteDatabase _dataBase) {
		this.dataBase = _dataBase;
	}

	public SQLiteOpenHelper getSqliteOpenHelper() {
		return sqliteOpenHelper;
	}

	private void setSqLiteOpenHelper(SQLiteOpenHelper _sqliteOpenHelper) {
		this.sqliteOpenHelper = _sqliteOpenHelper;
	}

	public Activity getActivity() {
		return activity;
	}

	public Cursor getCursor() {
		return cursor;
	}

	/**
	 * Keeps the cursor only when moveToFirst succeeds, so a stored cursor has at least one row and
	 * starts on row 0; an empty cursor is dropped without being closed.
	 */
	public void setCursor(Cursor _cursor) {
		cursor = null;
		if(_cursor != null){
			if(_cursor.moveToFirst()){
				cursor=_cursor;
			}
		}
	}

	public void setActivity(Activity _activity) {
		this.activity = _activity;
	}

	private long getAffectedRows() {
		return affectedRows;
	}

	private void setAffectedRows(long _affectedRows) {
		this.affectedRows = _affectedRows;
	}
}
