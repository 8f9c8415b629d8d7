package com.pelranix.sdmv2.repositories.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.pelranix.sdmv2.repositories.Repository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Writes the database as an SQL script to databases/db.txt on external storage, the file
 * DBHandler.onCreate replays on a fresh install: one statement per line, the CREATE TABLE
 * statements first, then one INSERT per row, then the indexes. The constructor does the work with
 * the context of Repository._Activity; _Message tells the result.
 */
public class GenerateSQLDatabase {

    public static String _Message = "";

    public GenerateSQLDatabase() {
        File directory = new File(Environment.getExternalStorageDirectory(), "databases");
        File file = new File(directory, "db.txt");
        try {
            if (!directory.exists() && !directory.mkdirs())
                throw new Exception("No se pudo crear la carpeta " + directory.getPath());
            SQLiteDatabase db = DBHandler.getInstance(Repository._Activity.get()).getReadableDatabase();
            ArrayList<String> tables = new ArrayList<>();
            ArrayList<String> indexes = new ArrayList<>();

            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                // android_metadata already exists when onCreate runs, and sqlite_* tables are internal.
                try (Cursor c = db.rawQuery("SELECT type, name, sql FROM sqlite_master WHERE sql IS NOT NULL"
                        + " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' AND name <> 'android_metadata' ORDER BY type DESC, rowid", null)) {
                    while (c.moveToNext()) {
                        String sql = c.getString(2).replace('\r', ' ').replace('\n', ' ');
                        if (c.getString(0).equals("table")) {
                            tables.add(c.getString(1));
                            writer.write(sql + ";\n");
                        } else {
                            indexes.add(sql);
                        }
                    }
                }

                for (String table : tables) {
                    try (Cursor c = db.rawQuery("SELECT * FROM \"" + table + "\"", null)) {
                        String prefix = "INSERT INTO \"" + table + "\" (\"" + TextUtils.join("\",\"", c.getColumnNames()) + "\") VALUES (";
                        while (c.moveToNext()) {
                            StringBuilder line = new StringBuilder(prefix);
                            for (int i = 0; i < c.getColumnCount(); i++) {
                                if (i > 0) line.append(',');
                                line.append(literal(c, i));
                            }
                            writer.write(line.append(");\n").toString());
                        }
                    }
                }

                for (String index : indexes)
                    writer.write(index + ";\n");
            }
            _Message = "Script SQL generado en " + file.getPath();
        } catch (Exception e) {
            _Message = "Error al generar el script SQL: " + e.getMessage();
        }
    }

    /**
     * SQL literal of one value. Line breaks inside text become char(13)/char(10) so that every
     * statement stays on one line.
     */
    private static String literal(Cursor c, int i) {
        switch (c.getType(i)) {
            case Cursor.FIELD_TYPE_NULL:
                return "NULL";
            case Cursor.FIELD_TYPE_INTEGER:
                return String.valueOf(c.getLong(i));
            case Cursor.FIELD_TYPE_FLOAT:
                return String.valueOf(c.getDouble(i));
            case Cursor.FIELD_TYPE_BLOB:
                StringBuilder hex = new StringBuilder("X'");
                for (byte b : c.getBlob(i))
                    hex.append(String.format("%02X", b));
                return hex.append('\'').toString();
            default:
                return "'" + c.getString(i).replace("'", "''")
                        .replace("\r", "' || char(13) || '")
                        .replace("\n", "' || char(10) || '") + "'";
        }
    }
}
