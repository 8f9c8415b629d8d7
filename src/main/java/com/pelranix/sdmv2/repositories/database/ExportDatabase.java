package com.pelranix.sdmv2.repositories.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the SDMDB database file to the "databases" folder of external storage, the folder
 * DBHandler reads its restore script from. The constructor does the work; _Message tells the result.
 */
public class ExportDatabase {

    public static String _Message = "";

    public ExportDatabase(Activity activity) {
        try {
            File directory = new File(Environment.getExternalStorageDirectory(), "databases");
            if (!directory.exists() && !directory.mkdirs())
                throw new Exception("No se pudo crear la carpeta " + directory.getPath());
            File target = new File(directory, DBHandler.DATABASE_NAME);
            copyDatabase(activity, target);
            _Message = "Base de datos exportada a " + target.getPath();
        } catch (Exception e) {
            _Message = "Error al exportar la base de datos: " + e.getMessage();
        }
    }

    /**
     * Copies the database file to target, after writing any pending WAL pages into it.
     */
    static void copyDatabase(Context context, File target) throws Exception {
        Cursor cursor = DBHandler.getInstance(context).getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        cursor.moveToFirst();
        cursor.close();
        try (InputStream in = new FileInputStream(context.getDatabasePath(DBHandler.DATABASE_NAME)); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
        }
    }
}
