/*
 * Keeps one Cursor in a static field shared by all instances and subclasses; each constructor call
 * replaces it, and the static helpers count rows in it or close it.
 */
package models.cursor;

import android.database.Cursor;

public class ADGCursor {
	
	private static Cursor cursor = null;

	public ADGCursor(Cursor cursor){
		setCursor(cursor);
	}
	
	public static boolean isCursorOpen(){
		return (getCursor()!=null);
	}
	
	public static void closeCursor(){
		if(isCursorOpen()){
			if(getCursor()!=null)
				getCursor().close();
		}
	}
	
	public static int getRowsCount(){
		return getCursor().getCount();
	}

	public static Cursor getCursor() {
		return cursor;
	}

	public static void setCursor(Cursor _cursor) {
		cursor = _cursor;
	}
}
