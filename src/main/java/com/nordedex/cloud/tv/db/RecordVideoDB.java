/*
 * Remembers which video ids have been seen, in a single-column record_video table. isSeen tests
 * for a row and insert adds one. The connection comes from DBHelper's counted getDataBase and is
 * released by close.
 */
package com.nordedex.cloud.tv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordedex.cloud.tv.utils.Logs;

public class RecordVideoDB {
    public static final String ID = "video_id";
    public static final String TABLE_NAME = "record_video";
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            ID + " VARCHAR(200) PRIMARY KEY" +
            ")";

    private static SQLiteDatabase dataBase;
    private final String CLASSNAME = getClass().getSimpleName();

    public RecordVideoDB(Context context) {
        dataBase = DBHelper.getDataBase(context);
    }

    public boolean isSeen(String id) {
        boolean isSeen = false;
        String sql = "select " + ID + " from " + TABLE_NAME + " where " + ID + "=?";

        try {
            Cursor cursor = dataBase.rawQuery(sql, new String[]{id});
            // The id is the primary key, so the count is 0 or 1.
            isSeen = cursor.getCount() != 0;
            cursor.close();
        } catch (Exception exception) {
            Logs.e(CLASSNAME, "isSeen", exception.toString());
        }

        return isSeen;
    }

    public boolean insert(String id) {
        boolean isSuccessful = false;

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ID, id);

            // Marking an id that is already recorded clashes with the primary key, so the method
            // returns false even though the id stays recorded as seen.
            isSuccessful = dataBase.insert(TABLE_NAME, null, contentValues) != -1;
        } catch (Exception exception) {
            Logs.e(CLASSNAME, "insert", exception.toString());
        }

        return isSuccessful;
    }

    public void close() {
        DBHelper.closeDataBase();
    }
}
