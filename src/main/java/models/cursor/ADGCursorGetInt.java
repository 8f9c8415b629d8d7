/*
 * Reads int columns by name from a passed cursor, or by index from ADGCursor's shared static
 * cursor.
 */
package models.cursor;

import android.database.Cursor;

import libs.ADGString;

public class ADGCursorGetInt extends ADGCursor{

	public ADGCursorGetInt(Cursor cursor) {
		super(cursor);
	}
	
	/**
	 * Yields 0 if ADGString.emptyOrNull rejects the name or the value is SQL NULL.
	 */
	public static int getIntByColumnName(Cursor cursor, String columnName){
		return (!ADGString.emptyOrNull(columnName) && !cursor.isNull(cursor.getColumnIndex(columnName)))? cursor.getInt(cursor.getColumnIndex(columnName)):0;
	}
	
	/**
	 * Yields 0 for a negative index.
	 */
	public static int getIntByColumnIndex(int columnIndex){
		int response = 0;
		if(columnIndex>=0){
			response = ADGCursor.getCursor().getInt(columnIndex);
		}
		return response;
	}
}
