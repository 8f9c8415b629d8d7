/*
 * Reads double columns by name from a given cursor, or by index from the static cursor that
 * ADGCursor keeps.
 */
package models.cursor;

import android.database.Cursor;

import libs.ADGString;

public class ADGCursorGetDouble  extends ADGCursor{

	public ADGCursorGetDouble(Cursor cursor) {
		super(cursor);
	}
	
	/**
	 * Falls back to 0.0 when ADGString.emptyOrNull rejects the name or the value is SQL NULL.
	 */
	public static double getDoubleByColumnName(Cursor cursor, String columnName){
		return (!ADGString.emptyOrNull(columnName) && !cursor.isNull(cursor.getColumnIndex(columnName)))? cursor.getDouble(cursor.getColumnIndex(columnName)):0.0;
	}
	
	/**
	 * Negative indexes return 0.0, and the shared cursor must already be set.
	 */
	public static double getDoubleByColumnIndex(int columnIndex){
		double response = 0.00;
		if(columnIndex>=0){
			response = ADGCursor.getCursor().getDouble(columnIndex);
		}
		return response;
	}

}
