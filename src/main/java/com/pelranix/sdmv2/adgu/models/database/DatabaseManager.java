package com.pelranix.sdmv2.adgu.models.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGAlertDialog;

/**
 * Acceso a la base de datos local mediante un SQLiteOpenHelper.
 */
public class DatabaseManager {

    // ATRIBUTOS DE CLASE
    private SQLiteDatabase dataBase = null;
    private SQLiteOpenHelper sqliteOpenHelper = null;
    private Activity activity = null;
    private Cursor cursor;
    private long affectedRows = 0;

    /**
     * Constructor.
     *
     * @param activity       Clase actual.
     * @param openHelperName Clase SQLiteOpenHelper para el acceso a la información.
     */
    public DatabaseManager(Activity activity, SQLiteOpenHelper openHelperName) {
        // Any failure is only printed, which can leave the activity or helper field null.
        try {
            this.setActivity(activity);
            this.setSqLiteOpenHelper(openHelperName);
            this.setCursor(null);
            this.setAffectedRows(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Abrir la base de datos en modo escritura.
     */
    private void openDataBaseToWrite() {
        try {
            // On failure dataBase keeps its previous value, possibly null. Every caller checks for
            // null before using it.
            this.dataBase = this.getSqliteOpenHelper().getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Abrir la base de datos en modo lectura.
     */
    private void openDataBaseToRead() {
        try {
            this.dataBase = this.getSqliteOpenHelper().getReadableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * método utilizado para ejecutar SELECT.
     *
     * @param sqlQuery Consulta en SQL a realizar.
     * @return El objeto cursor con un set de datos.
     */
    public Cursor rawQuery(String sqlQuery) {
        try {
            // Only one cursor is kept per manager. Running any query closes the cursor returned by
            // the previous one, so callers must finish reading before querying again.
            if (this.getCursor() != null && !this.getCursor().isClosed()) {
                this.getCursor().close();
            }
            this.openDataBaseToRead();
            if (this.getDataBase() != null) {
                // setCursor keeps only a non-empty result, already moved to the first row. A query
                // with no rows leaves the cursor null.
                this.setCursor(this.getDataBase().rawQuery(sqlQuery, null));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.setCursor(null);
        }
        // Returns null when no rows matched. Exceptions are printed and not rethrown.
        return this.getCursor();
    }

    /**
     * método utilizado para ejecutar SELECT.
     *
     * @param table   se usa para especificar FROM <tabla>.
     * @param columns se usa para especificar SELECT <col1>, <col2>, <col3>.
     * @param where   se usa para especificar WHERE <columnName> = <whereArgs[posicion]>.
     * @param whereAr se usa para especificar WHERE <columnName> = <whereArgs[posicion]>.
     * @return El objeto cursor con un set de datos.
     */
    public Cursor query(String table, String[] columns, String where, String[] whereAr) {
        try {
            if (this.getCursor() != null && !this.getCursor().isClosed()) {
                this.getCursor().close();
            }
            this.openDataBaseToRead();
            if (this.getDataBase() != null) {
                // groupBy, having and orderBy are passed as null, so row order is not defined.
                this.setCursor(this.getDataBase().query(table, columns, where, whereAr, null, null, null));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.setCursor(null);
        }
        return this.getCursor();
    }

    /**
     * método utilizado para ejecutar SELECT.
     *
     * @param table   se usa para especificar FROM <tabla>.
     * @param columns se usa para especificar SELECT <col1>, <col2>, <col3>.
     * @param where   se usa para especificar WHERE <columnName> = <whereArgs[posicion]>.
     * @param whereAr se usa para especificar WHERE <columnName> = <whereArgs[posicion]>.
     * @param orderby se usa para especificar ORDER BY.
     * @return El objeto cursor con un set de datos.
     */
    public Cursor query(String table, String[] columns, String where, String[] whereAr, String orderby) {
        try {
            if (this.getCursor() != null && !this.getCursor().isClosed()) {
                this.getCursor().close();
            }
            this.openDataBaseToRead();
            if (this.getDataBase() != null) {
                // Same as the previous overload, but with an ORDER BY clause. A null orderby
                // leaves the order undefined.
                this.setCursor(this.getDataBase().query(table, columns, where, whereAr, null, null, orderby));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.setCursor(null);
        }
        return this.getCursor();
    }

    /**
     * método utilizado para ejecutar una sentencia SQL.
     *
     * @param sqlQuery Sentencia SQL a ejecutar.
     */
    public void execSQL(String sqlQuery) {
        try {
            this.openDataBaseToRead();
            if (this.getDataBase() != null) {
                this.getDataBase().execSQL(sqlQuery);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * método utilizado para ejecutar un INSERT.
     *
     * @param table          el nombre de la tabla donde se van a insertar nuevos datos.
     * @param nullColumnHack en caso que el parámetro valores sea nulo (especificar nombre de columna).
     * @param values         mapa de los nuevos valores que se van a insertar fila.
     * @return fila del resultado afectado.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        this.setAffectedRows(-1);
        try {
            this.openDataBaseToWrite();
            if (this.getDataBase() != null) {
                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
                this.setAffectedRows(this.getDataBase().insert(table, nullColumnHack, values));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If the database could not be opened or an exception was caught, -1 is returned.
        return this.getAffectedRows();
    }

    /**
     * método utilizado para ejecutar UPDATE.
     *
     * @param table         nombre de la tabla.
     * @param values        mapa de los nuevos valores.
     * @param whereClause   condición WHERE.
     * @param whereClauseAr argumentos de la condición.
     * @return el número de filas afectadas.
     */
    public long update(String table, ContentValues values, String whereClause,
                       String[] whereClauseAr) {
        try {
            this.openDataBaseToWrite();
            if (this.getDataBase() != null) {
                // Stores the number of rows changed. On failure 0 is returned.
                this.setAffectedRows(this.getDataBase().update(table, values, whereClause, whereClauseAr));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.setAffectedRows(0);
        }
        return this.getAffectedRows();
    }

    /**
     * método utilizado para ejecutar DELETE.
     *
     * @param table         Table name
     * @param whereClause   WHERE statement
     * @param whereClauseAr Arguments
     * @return Amount of affected rows
     */
    public long delete(String table, String whereClause, String[] whereClauseAr) {
        // openDataBaseToWrite catches its own exceptions, so calling it outside the try does not
        // change the error handling.
        this.openDataBaseToWrite();
        try {
            if (this.getDataBase() != null) {
                this.setAffectedRows(this.getDataBase().delete(table, whereClause, whereClauseAr));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this.getAffectedRows();
    }

    /**
     * Comienza una transacción en el control de la base de datos.
     */
    public void beginTransaction() {
        try {
            // Later insert, update and delete calls reopen through the same helper, which returns
            // the same database object, so they run inside this transaction.
            this.openDataBaseToWrite();
            if (this.getDataBase() != null) {
                this.getDataBase().beginTransaction();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Se establece una transacción.
     */
    public void setTransactionSuccessful() {
        try {
            if (this.getDataBase() != null) {
                // Must follow beginTransaction. endTransaction commits only when this was called
                // first; otherwise the changes are rolled back.
                this.getDataBase().setTransactionSuccessful();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finaliza la transacción en la base de datos.
     */
    public void endTransaction() {
        try {
            if (this.getDataBase() != null) {
                this.getDataBase().endTransaction();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mostrar errores.
     */
    public void showingErrorMessage(String error) {
        ADGAlertDialog.setTitle(this.getActivity().getString(R.string.app_name_large));
        ADGAlertDialog.setMessage(error);
        ADGAlertDialog.CustomError(activity);
    }

    // MÉTODOS GETTER :
    public SQLiteDatabase getDataBase() {
        return dataBase;
    }

    // MÉTODOS SETTER :
    public void setDataBase(SQLiteDatabase dataBase) {
        this.dataBase = dataBase;
    }

    public SQLiteOpenHelper getSqliteOpenHelper() {
        return sqliteOpenHelper;
    }

    private void setSqLiteOpenHelper(SQLiteOpenHelper sqliteOpenHelper) {
        this.sqliteOpenHelper = sqliteOpenHelper;
    }

    public Activity getActivity() {
        return activity;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        // Cleared first, so a null or empty cursor leaves the field null instead of keeping the
        // old one. An empty cursor is closed here, as no caller ever sees it.
        this.cursor = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                this.cursor = cursor;
            } else {
                cursor.close();
            }
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private long getAffectedRows() {
        return affectedRows;
    }

    private void setAffectedRows(long affectedRows) {
        this.affectedRows = affectedRows;
    }

}
