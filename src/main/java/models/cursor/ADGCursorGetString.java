/*
 * Reads string columns with surrounding whitespace trimmed, by name from a passed cursor or by
 * index from ADGCursor's shared cursor.
 */
package models.cursor;

import android.database.Cursor;

import libs.ADGString;

public class ADGCursorGetString extends ADGCursor {
	
	public ADGCursorGetString(Cursor cursor) { 
		super(cursor);
	}
	
	/**
	 * Returns "" for a name that ADGString.emptyOrNull rejects or for SQL NULL.
	 */
	public static String getStringByColumnName(Cursor cursor, String columnName){
		return (!ADGString.emptyOrNull(columnName) && !cursor.isNull(cursor.getColumnIndex(columnName)))? cursor.getString(cursor.getColumnIndex(columnName)).trim():"";
	}
	
	/**
	 * Returns "" for a negative index, SQL NULL, or a value that ADGString.emptyOrNull rejects
	 * once trimmed, so "  " becomes "".
	 */
	public static String getStringByColumnIndex(int columnIndex){
		String response= "";
		if(columnIndex>=0 && !ADGCursor.getCursor().isNull(columnIndex) && !ADGString.emptyOrNull(ADGCursor.getCursor().getString(columnIndex).trim())){
			response = ADGCursor.getCursor().getString(columnIndex).trim();
		}
		return response;
	}
}
