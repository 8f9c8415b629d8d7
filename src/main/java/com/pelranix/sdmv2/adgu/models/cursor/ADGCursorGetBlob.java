package com.pelranix.sdmv2.adgu.models.cursor;

import android.database.Cursor;

import com.pelranix.sdmv2.adgu.libs.ADGString;

/**
 * Métodos de la librería "ADGCursor" para la obtención de información de tipo Byte (Blob).
 */
public class ADGCursorGetBlob extends ADGCursor {

    /**
     * Sets the shared static cursor that getBlobByColumnIndex reads. getBlobByColumnName uses only
     * the cursor passed to it.
     */
    public ADGCursorGetBlob(Cursor cursor) {
        super(cursor);
    }

    /**
     * Método utilizado para obtener el valor actual de un tipo de datos Byte(Blob) según el nombre de la columna.
     *
     * @param column_name Nombre de la columna.
     * @return Valor actual de la columna en que se ubica el puntero del cursor.
     */
    public static byte[] getBlobByColumnName(Cursor cursor, String column_name) {
        // A null or empty column name and a NULL column value both return null.
        if (!ADGString.emptyOrNull(column_name)) {
            if (!cursor.isNull(cursor.getColumnIndex(column_name))) {
                return cursor.getBlob(cursor.getColumnIndex(column_name));
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Método utilizado para obtener el valor actual de un tipo de datos Byte(Blob) según la posición de la columna.
     *
     * @param column_index Índice de la columna.
     * @return Valor actual de la columna en que se ubica el puntero del cursor.
     */
    public static byte[] getBlobByColumnIndex(int column_index) {
        // Negative indexes return null. Any other index goes to the shared cursor, which must be
        // set and positioned on a row.
        if (column_index >= 0) {
            return ADGCursor.getCursor().getBlob(column_index);
        } else {
            return null;
        }
    }

}
