package com.pelranix.sdmv2.adgu.models.cursor;

import android.database.Cursor;

import com.pelranix.sdmv2.adgu.libs.ADGString;

/**
 * Métodos de la librería "ADGCursor" para la obtención de información de tipo Cadena.
 */
public class ADGCursorGetString extends ADGCursor {

    /**
     * Sets the shared static cursor that getStringByColumnIndex reads. getStringByColumnName uses
     * only the cursor passed to it.
     */
    public ADGCursorGetString(Cursor cursor) {
        super(cursor);
    }

    /**
     * Método utilizado para obtener el valor actual de un tipo de datos Cadena según el nombre de la columna.
     *
     * @param column_name Nombre de la columna.
     * @return Valor actual de la columna en que se ubica el puntero del cursor.
     */
    public static String getStringByColumnName(Cursor cursor, String column_name) {
        if (!ADGString.emptyOrNull(column_name)) {
            if (!cursor.isNull(cursor.getColumnIndex(column_name))) {
                // The value is trimmed. A null or empty name or a NULL value yields "" instead of
                // null.
                return cursor.getString(cursor.getColumnIndex(column_name)).trim();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Método utilizado para obtener el valor actual de un tipo de datos Cadena según la posición de la columna.
     *
     * @param column_index Índice de la columna.
     * @return Valor actual de la columna en que se ubica el puntero del cursor.
     */
    public static String getStringByColumnIndex(int column_index) {
        if (column_index >= 0) {
            // A value that is blank after trimming also yields "", exactly like NULL. The column
            // is read and trimmed twice.
            if(!ADGCursor.getCursor().isNull(column_index)
                    && !ADGString.emptyOrNull(ADGCursor.getCursor().getString(column_index).trim())){
                return ADGCursor.getCursor().getString(column_index).trim();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

}
