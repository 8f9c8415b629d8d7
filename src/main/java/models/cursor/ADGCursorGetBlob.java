/*
 * Reads blob columns, either by name from a cursor passed in or by index from the cursor last
 * stored through an ADGCursor constructor.
 */
package models.cursor;

import android.database.Cursor;

import libs.ADGString;

public class ADGCursorGetBlob extends ADGCursor{

	public ADGCursorGetBlob(Cursor cursor) {
		super(cursor);
	}
	
	/**
	 * Returns null when ADGString.emptyOrNull rejects the name or the column holds SQL NULL.
	 */
	public static byte[] getBlobByColumnName(Cursor cursor, String columnName){
		return (!ADGString.emptyOrNull(columnName) && !cursor.isNull(cursor.getColumnIndex(columnName)))? cursor.getBlob(cursor.getColumnIndex(columnName)):null;
	}
	
	/**
	 * A negative index gives null without touching the cursor.
	 */
	public static byte[] getBlobByColumnIndex(int columnIndex){
		byte[] response = null;
		if(columnIndex>=0){
			response = ADGCursor.getCursor().getBlob(columnIndex);
		}
		return response;
	}
}
