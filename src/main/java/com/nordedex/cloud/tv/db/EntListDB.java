/*
 * Caches a list of entertainment entries (id, name and picture URL) in the ent_data table and
 * reads it back as EntListInfo objects. The constructor takes a counted connection from DBHelper,
 * so each instance should end with close to release that count. Exceptions in the insert, delete
 * and query methods are caught and logged or printed, not thrown. Callers therefore see a failure
 * only as a missing change or an empty list.
 */
package com.nordedex.cloud.tv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordedex.cloud.tv.info.EntListInfo;
import com.nordedex.cloud.tv.utils.Logs;

import java.util.ArrayList;

public class EntListDB {
    public static final String ID = "video_id";
    public static final String NAME = "name";
    public static final String PIC_URL = "pic_url";
    public static final String TABLE_NAME = "ent_data";
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            ID + " VARCHAR(200) PRIMARY KEY, " +
            NAME + " VARCHAR(500), " +
            PIC_URL + " TEXT" +
            ")";

    /**
     * Static, so every instance shares one reference, and each constructor reassigns it to the
     * connection DBHelper returns.
     */
    private static SQLiteDatabase dataBase;
    private final String CLASSNAME = getClass().getSimpleName();

    public EntListDB(Context context) {
        dataBase = DBHelper.getDataBase(context);
    }

    public void insertOrUpdate(String id, String name, String picUrl) {
        // video_id is the primary key, so a second call with the same id overwrites that row's
        // name and pic_url instead of adding a row.
        String str = "INSERT OR REPLACE INTO " + TABLE_NAME + " VALUES (?, ?, ?)";

        try {
            dataBase.execSQL(str, new Object[]{id, name, picUrl});
        } catch (Exception exception) {
            exception.printStackTrace();
            Logs.e(CLASSNAME, "insertOrUpdate", exception.toString());
        }
    }

    public void deleteAllData() {
        try {
            dataBase.execSQL("delete from " + TABLE_NAME);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public ArrayList<EntListInfo> getEntListData() {
        ArrayList<EntListInfo> arrayList = new ArrayList<>();

        try {
            Cursor cursor = dataBase.rawQuery("select " +
                    ID + ", " +
                    NAME + ", " +
                    PIC_URL +
                    " from " + TABLE_NAME, null);

            // The cursor starts before the first row, so an empty table gives an empty list. If a
            // read throws partway through, the entries already added stay in the returned list.
            while (cursor.moveToNext()) {
                EntListInfo entListInfo = new EntListInfo();

                // Columns are looked up by name, so this mapping does not depend on the column
                // order in the select.
                entListInfo.setId(cursor.getString(cursor.getColumnIndex(ID)));
                entListInfo.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                entListInfo.setPicUrl(cursor.getString(cursor.getColumnIndex(PIC_URL)));

                arrayList.add(entListInfo);
            }

            cursor.close();
        } catch (Exception exception) {
            Logs.e(CLASSNAME, "getEntListData", exception.toString());
        }

        return arrayList;
    }

    public void close() {
        DBHelper.closeDataBase();
    }
}
