/*
 * Opens the SQLite database that holds the key-value table used by Db, and creates the table on
 * first use. A version change drops and recreates the table, so no stored content survives an
 * upgrade.
 */
package com.pribevan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 2;
    private static final String DB_NAME = "UnfoldDB";

    public static final String KV_TABLE_NAME = "KV_TABLE";
    private static final String CREATE_KV_TABLE =
            "CREATE TABLE IF NOT EXISTS " + KV_TABLE_NAME + "(" +
                    "name TEXT PRIMARY KEY, " +
                    "value TEXT NOT NULL" +
                    ")";

    /**
     * Set only, never reset. Db reads it after getWritableDatabase to tell a freshly created table
     * from one that may hold rows.
     */
    boolean created = false;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        created = true;
        sqLiteDatabase.execSQL(CREATE_KV_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + KV_TABLE_NAME);
        onCreate(sqLiteDatabase);
    }
}
