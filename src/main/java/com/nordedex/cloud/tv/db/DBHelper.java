/*
 * Keeps one process-wide helper and one writable SQLite connection, shared by FavouriteDB,
 * EntListDB and RecordVideoDB. Callers get the connection from getDataBase, which counts each
 * call, and must pair every call with closeDataBase. The connection is closed only when that count
 * returns to zero. onCreate builds all three tables when the database file is first created.
 */
package com.nordedex.cloud.tv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordedex.cloud.tv.utils.Logs;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "cloud_tv.db";
    /**
     * Number of getDataBase calls not yet matched by closeDataBase; for example, two opens and one
     * close leave 1, so the connection stays open.
     */
    private static int openCounter;
    public static final int VERSION = 1;
    private final String CLASSNAME = getClass().getSimpleName();
    private static DBHelper dbHelper;
    private static SQLiteDatabase database;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public void onCreate(SQLiteDatabase db) {
        Logs.d(this.CLASSNAME, "onCreate", "create database");
        db.execSQL(FavouriteDB.CREATE_TABLE);
        db.execSQL(EntListDB.CREATE_TABLE);
        db.execSQL(RecordVideoDB.CREATE_TABLE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static synchronized SQLiteDatabase getDataBase(Context context) {
        synchronized (DBHelper.class) {
            openCounter++;
            if (dbHelper == null) {
                dbHelper = new DBHelper(context, DATABASE_NAME, null, VERSION);
            }

            // Reopens the connection after a closeDataBase has brought the count to zero and
            // closed it, so later callers still get a usable handle.
            if (database == null || !database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
        }

        return database;
    }

    public static synchronized void closeDataBase() {
        synchronized (DBHelper.class) {
            --openCounter;
            if (openCounter == 0) {
                database.close();
            }

        }
    }
}
