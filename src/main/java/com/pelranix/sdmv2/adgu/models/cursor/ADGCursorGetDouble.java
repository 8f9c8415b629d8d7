package com.pelranix.sdmv2.adgu.models.cursor;

import android.database.Cursor;

import com.pelranix.sdmv2.adgu.libs.ADGString;

/**
 * Métodos de la librería "ADGCursor" para la obtención de información de tipo Double (Flotante).
 */
public class ADGCursorGetDouble extends ADGCursor {

    /**
     * Sets the shared static cursor that getDoubleByColumnIndex reads. getDoubleByColumnName uses
     * only the cursor passed to it.
     */
    public ADGCursorGetDouble(Cursor cursor) {
        super(cursor);
    }

    /**
     * Método utilizado para obtener el valor actual de un tipo de datos Flotante según el nombre de la columna.
     *
     * @param column_name Nombre de la columna.
     * @return Valor actual de la columna en que se ubica el puntero del cursor.
     */
    public static double getDoubleByColumnName(Cursor cursor, String column_name) {
        // A null or empty column name and a NULL value both return 0.0, which cannot be told apart
        // from a stored zero.
        if (!ADGString.emptyOrNull(column_name)) {
            if (!cursor.isNull(cursor.getColumnIndex(column_name))) {
                return cursor.getDouble(cursor.getColumnIndex(column_name));
            } else {
                return 0.0;
            }
        } else {
            return 0.0;
        }
    }

    /**
     * Método utilizado para obtener el valor actual de un tipo de datos Flotante según la posición de la columna.
     *
     * @param column_index Índice de la columna.
     * @return Valor actual de la columna en que se ubica el puntero del cursor.
     */
    public static double getDoubleByColumnIndex(int column_index) {
        // Negative indexes return 0.0. Any other index reads the shared cursor without a NULL
        // check.
        if (column_index >= 0) {
            return ADGCursor.getCursor().getDouble(column_index);
        } else {
            return 0.0;
        }
    }

}
