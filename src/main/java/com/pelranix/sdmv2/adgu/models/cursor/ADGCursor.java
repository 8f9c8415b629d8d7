package com.pelranix.sdmv2.adgu.models.cursor;

import android.database.Cursor;

/**
 * Funciones generales de la librería "ADGCursor".
 */
public class ADGCursor {

    // ATRIBUTOS DE CLASE
    private static Cursor cursor = null;

    /**
     * Constructor de clase.
     *
     * @param cursor Cursor utilizado para manipular el conjunto de datos obtenidos.
     */
    public ADGCursor(Cursor cursor) {
        // The cursor lives in a static field, so every instance and every subclass share it.
        // Constructing any of them replaces the cursor for all callers.
        ADGCursor.setCursor(cursor);
    }

    /**
     * Méodo utilizado para cerrar el objeto de tipo cursor, si éste está abierto.
     */
    public static void closeCursor() {
        if (ADGCursor.isCursorOpen()) {
            ADGCursor.getCursor().close();
        }
    }

    /**
     * Méodo utilizado para validar si el objeto de tipo cursor está abierto.
     *
     * @return Obtener el estado actual del objeto de tipo cursor.
     */
    public static boolean isCursorOpen() {
        // Open means only non-null. closeCursor does not clear the field, so this still returns
        // true after closing.
        return (ADGCursor.getCursor() != null);
    }

    /**
     * Méodo utilizado para obtener la cantidad de filas que contiene el objeto de tipo cursor.
     *
     * @return Entero con la cantidad de filas que contiene el objeto de tipo cursor.
     */
    public static int getRowsCount() {
        // Throws NullPointerException when no cursor has been set.
        return ADGCursor.getCursor().getCount();
    }

    /**
     * Obtener el objeto de tipo cursor.
     *
     * @return Objeto de tipo cursor.
     */
    public static Cursor getCursor() {
        return cursor;
    }

    /**
     * Establecer el objeto de tipo cursor.
     *
     * @param cursor Cursor utilizado para manipular el conjunto de datos obtenidos.
     */
    public static void setCursor(Cursor cursor) {
        ADGCursor.cursor = cursor;
    }

}
