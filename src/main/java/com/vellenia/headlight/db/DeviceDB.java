/*
 * Stores known lights in one SQLite table, one row per MAC address in practice, with a name and
 * password for each. Every method opens its own writable connection through DatabaseHelper and
 * closes it before returning, so no connection is held between calls. The constructor creates the
 * table if it is absent. insertOrUpdate checks for the MAC before choosing insert or update, and
 * queryData returns all rows as a map keyed by MAC.
 */
package com.vellenia.headlight.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vellenia.headlight.entity.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class DeviceDB {
    private Context context;
    private final static String TABLE_NAME = "blazer_DeviceDB";
    private final static String TAG = "DeviceDB";

    public DeviceDB(Context context) {
        this.context = context;
        createTable();
    }

    public void createTable() {
        try {
            SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
            // The mac column has no UNIQUE constraint, so there is one row per MAC only as long as
            // rows are added through insertOrUpdate.
            db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "mac VARCHAR(200),name VARCHAR(200),password VARCHAR(100),lowVol VARCHAR(10))");
            db.close();
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }

    /**
     * The existence check and the write each open their own connection, so together they do not
     * form one transaction.
     */
    public void insertOrUpdate(DeviceInfo info){
        if (!queryMacExists(info.getMac())){
            insertData(info);
        }else {
            updateName(info);
        }
    }

    public void insertData(DeviceInfo info) {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("mac", info.getMac());
        cv.put("name", info.getName());
        cv.put("password", info.getPassword());
        // insertOrThrow throws SQLException on failure instead of returning -1. The lowVol column
        // is left NULL.
        db.insertOrThrow(TABLE_NAME, null, cv);
        db.close();
    }

    public void updateName(DeviceInfo info) {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", info.getName());
        cv.put("password",info.getPassword());
        // Overwrites the name and password on every row whose mac matches; if no row matches,
        // nothing changes.
        db.update(TABLE_NAME, cv, "mac=?", new String[]{info.getMac()});
        db.close();
    }

    public Map<String, DeviceInfo> queryData() {
        Map<String, DeviceInfo> map = new HashMap<>();
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from "+TABLE_NAME, null);
        while (cursor != null && cursor.moveToNext()) {
            DeviceInfo info = new DeviceInfo();
            String mac = cursor.getString(cursor.getColumnIndex("mac"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String pass = cursor.getString(cursor.getColumnIndex("password"));
            String lowVol = cursor.getString(cursor.getColumnIndex("lowVol"));

            info.setMac(mac);
            info.setName(name);
            info.setPassword(pass);
            // Rows that share a MAC collapse to the last one read. An empty table gives an empty
            // map.
            map.put(mac, info);
        }
        cursor.close();
        db.close();
        return map;
    }

    public boolean queryMacExists(String mac){
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // String.valueOf turns a null mac into the text "null", which is then matched literally.
        Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" where mac=?", new String[]{String.valueOf(mac)});
        boolean exists = cursor.getCount()>0;
        cursor.close();
        db.close();
        return exists;
    }

    public void delData(){
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // Removes every row but keeps the table.
        String sql = "delete from "+TABLE_NAME;
        db.execSQL(sql);
        db.close();
    }

}
