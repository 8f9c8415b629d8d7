/*
 * Reads long columns by name from a given cursor, or by index from the cursor stored statically in
 * ADGCursor.
 */
package models.cursor;

import android.database.Cursor;

import libs.ADGString;

public class ADGCursorGetLong extends ADGCursor{

	public ADGCursorGetLong(Cursor cursor) {
		super(cursor);
	}
	
	/**
	 * Returns 0 when ADGString.emptyOrNull rejects the name or the column is SQL NULL.
	 */
	public static long getLongByColumnName(Cursor cursor, String columnName){
		return (!ADGString.emptyOrNull(columnName) && !cursor.isNull(cursor.getColumnIndex(columnName)))? cursor.getLong(cursor.getColumnIndex(columnName)):0;
	}
	
	/**
	 * A negative index returns 0 and never reads the cursor.
	 */
	public static long getLongByColumnIndex(int columnIndex){
		long response = 0;
		if(columnIndex>=0){
			response = ADGCursor.getCursor().getLong(columnIndex);
		}
		return response;
	}
}
