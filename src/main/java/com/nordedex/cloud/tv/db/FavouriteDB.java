/*
 * Records the user's favourite videos in the favourite table, keyed by video id, with the name and
 * picture URL kept so the list can be shown without a network call. Screens check membership with
 * isMyFavourite, toggle with insert and delete, and list everything with getFavouriteData. The
 * constructor takes a counted connection from DBHelper, and close gives it back. Exceptions are
 * caught and logged, so a failure shows up as false, as nothing deleted or as an empty list.
 */
package com.nordedex.cloud.tv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordedex.cloud.tv.info.FavouriteInfo;
import com.nordedex.cloud.tv.utils.Logs;

import java.util.ArrayList;

public class FavouriteDB {
    public static final String ID = "video_id";
    public static final String NAME = "name";
    public static final String PIC_URL = "pic_url";
    public static final String TABLE_NAME = "favourite";
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            ID + " VARCHAR(200) PRIMARY KEY, " +
            NAME + " VARCHAR(500), " +
            PIC_URL + " TEXT" +
            ")";

    /**
     * Static and shared by all instances; each constructor points it at the connection from
     * DBHelper.
     */
    private static SQLiteDatabase dataBase;
    private final String CLASSNAME = getClass().getSimpleName();

    public FavouriteDB(Context context) {
        dataBase = DBHelper.getDataBase(context);
    }

    public boolean isMyFavourite(String id) {
        boolean isMyFavourite = false;
        String sql = "select " + NAME + " from " + TABLE_NAME + " where " + ID + "=?";

        try {
            Cursor cursor = dataBase.rawQuery(sql, new String[]{id});
            // Only the row count is used, and the selected name column is never read. Because
            // video_id is the primary key, the count is 0 or 1.
            isMyFavourite = cursor.getCount() != 0;
            cursor.close();
        } catch (Exception exception) {
            Logs.e(CLASSNAME, "isMyFavorite", exception.toString());
        }

        return isMyFavourite;
    }

    public void delete(String id) {
        try {
            // If no row matches the id, nothing is removed and no error occurs.
            dataBase.delete(TABLE_NAME, ID + "=?", new String[]{id});
        } catch (Exception exception) {
            Logs.e(CLASSNAME, "delete", exception.toString());
        }
    }

    public boolean insert(String id, String name, String picUrl) {
        boolean isSuccessful = false;

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ID, id);
            contentValues.put(NAME, name);
            contentValues.put(PIC_URL, picUrl);

            // SQLiteDatabase.insert returns -1 on failure, including a clash on the video_id
            // primary key, because this is a plain insert rather than a replace. Adding an id that
            // is already a favourite therefore returns false and leaves the stored row unchanged.
            isSuccessful = dataBase.insert(TABLE_NAME, null, contentValues) != -1;
        } catch (Exception exception) {
            Logs.e(CLASSNAME, "insert", exception.toString());
        }

        return isSuccessful;
    }

    public ArrayList<FavouriteInfo> getFavouriteData() {
        ArrayList<FavouriteInfo> arrayList = new ArrayList<>();

        try {
            Cursor cursor = dataBase.rawQuery("select " +
                    ID + ", " +
                    NAME + ", " +
                    PIC_URL + " from " + TABLE_NAME, null);

            // Each row becomes one FavouriteInfo, in the order the query returns the rows. If the
            // table is empty, the loop never runs and the list stays empty.
            while (cursor.moveToNext()) {
                FavouriteInfo favouriteInfo = new FavouriteInfo();

                favouriteInfo.setId(cursor.getString(cursor.getColumnIndex(ID)));
                favouriteInfo.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                favouriteInfo.setPicUrl(cursor.getString(cursor.getColumnIndex(PIC_URL)));

                arrayList.add(favouriteInfo);
            }

            cursor.close();
        } catch (Exception exception) {
            Logs.e(CLASSNAME, "getFavouriteData", exception.toString());
        }

        return arrayList;
    }

    public void close() {
        DBHelper.closeDataBase();
    }
}
