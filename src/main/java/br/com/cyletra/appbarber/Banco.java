/*
 * Opens the local SQLite database "appbarber" at version 1, which holds one Notificacao table with
 * an autoincrement _id, a numeric Not_Codigo and text columns for a description and for Age_ and
 * Not_ dates and times. onCreate builds the table.
 */
package br.com.cyletra.appbarber;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Banco extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "appbarber";

    Banco(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS Notificacao (_id integer PRIMARY KEY AUTOINCREMENT, ";
        sql += "Not_Codigo integer, ";
        sql += "Not_Descricao text, ";
        sql += "Age_Data text, ";
        sql += "Age_Hora text, ";
        sql += "Not_Data text, ";
        sql += "Not_hora text);";
        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Any version change drops the table and recreates it, discarding all stored rows.
        db.execSQL("drop table Notificacao");
        onCreate(db);
    }
}
