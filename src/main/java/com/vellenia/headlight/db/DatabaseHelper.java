/*
 * Opens the SQLite file "blazer.db" at schema version 1 but defines no tables of its own, because
 * DeviceDB runs its own CREATE TABLE IF NOT EXISTS each time it is constructed.
 */
package com.vellenia.headlight.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "blazer.db";
    private static final int data_version = 1;
    private static final String TAG = "blazer";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, data_version);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, data_version);
    }

    /**
     * Creates nothing, since DeviceDB builds its table on demand.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {


    }

    /**
     * Left empty; with the version fixed at 1, there is no older schema to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
