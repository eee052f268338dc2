/*
 * Tests the three table helpers and the shared DBHelper handle against Robolectric's SQLite.
 * Repeated ids behave differently per table: favourites and seen videos refuse a second insert,
 * while the programme list replaces the row. Each test opens and closes its own helpers, and
 * AppTestSupport resets the DBHelper statics before each test, so no handle carries over.
 */
package com.nordedex.cloud.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.nordedex.cloud.tv.db.DBHelper;
import com.nordedex.cloud.tv.db.EntListDB;
import com.nordedex.cloud.tv.db.FavouriteDB;
import com.nordedex.cloud.tv.db.RecordVideoDB;
import com.nordedex.cloud.tv.info.EntListInfo;
import com.nordedex.cloud.tv.info.FavouriteInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.List;

public class DatabaseTest extends AppTestSupport {

    @Test
    public void favouriteRefusesASecondInsertOfOneIdKeepingTheRowAndDeletes() {
        FavouriteDB favouriteDB = new FavouriteDB(app());
        // Counts the close-guard errors already recorded, so the later check sees only those left
        // by this test's queries.
        int openGuards = ShadowCloseGuard.getErrors().size();
        assertTrue(favouriteDB.insert("p1", "First", "http://t/1"));
        // The refused insert leaves the first name in place, as the next lines check.
        assertFalse(favouriteDB.insert("p1", "Second", "http://t/2"));
        List<FavouriteInfo> rows = favouriteDB.getFavouriteData();
        assertEquals(1, rows.size());
        assertEquals("First", rows.get(0).getName());
        assertTrue(favouriteDB.isMyFavourite("p1"));
        assertFalse(favouriteDB.isMyFavourite("p2"));

        favouriteDB.delete("p1");
        assertFalse(favouriteDB.isMyFavourite("p1"));
        // Every query's cursor, and the window it filled, is closed again.
        assertEquals(openGuards, ShadowCloseGuard.getErrors().size());
        favouriteDB.close();
    }

    @Test
    public void recordVideoRemembersSeenVideosOnce() {
        RecordVideoDB recordVideoDB = new RecordVideoDB(app());
        assertFalse(recordVideoDB.isSeen("v1"));
        assertTrue(recordVideoDB.insert("v1"));
        assertFalse(recordVideoDB.insert("v1"));
        assertTrue(recordVideoDB.isSeen("v1"));
        recordVideoDB.close();
    }

    @Test
    public void entListInsertOrUpdateReplacesTheRowOfAnIdAndDeleteAllEmptiesIt() {
        EntListDB entListDB = new EntListDB(app());
        entListDB.insertOrUpdate("p1", "Old", "http://t/old");
        entListDB.insertOrUpdate("p2", "Other", "http://t/2");
        entListDB.insertOrUpdate("p1", "New", "http://t/new");
        List<EntListInfo> rows = entListDB.getEntListData();
        assertEquals(2, rows.size());
        // Row order is not relied on; p1 is picked by id.
        EntListInfo p1 = rows.get(0).getId().equals("p1") ? rows.get(0) : rows.get(1);
        assertEquals("New", p1.getName());
        assertEquals("http://t/new", p1.getPicUrl());

        entListDB.deleteAllData();
        assertTrue(entListDB.getEntListData().isEmpty());
        entListDB.close();
    }

    @Test
    public void theSharedHandleStaysOpenUntilTheLastOpenerCloses() {
        // getDataBase counts as one opener and FavouriteDB as a second, so closing FavouriteDB
        // leaves the handle open and closeDataBase, releasing the first, closes it.
        SQLiteDatabase handle = DBHelper.getDataBase(app());
        FavouriteDB favouriteDB = new FavouriteDB(app());
        favouriteDB.close();
        assertTrue(handle.isOpen());
        DBHelper.closeDataBase();
        assertFalse(handle.isOpen());

        // A helper opened after the handle closed must get a working database again.
        RecordVideoDB recordVideoDB = new RecordVideoDB(app());
        assertTrue(recordVideoDB.insert("v1"));
        recordVideoDB.close();
    }
}
