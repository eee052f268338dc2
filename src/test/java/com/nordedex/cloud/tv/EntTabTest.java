/*
 * Launches the app against the local YouTube test server and checks the Ent tab. It shows the two
 * programme playlists from the data file, and the favourite button writes to FavouriteDB and swaps
 * its icon both ways. With the network down, a row tap shows the network dialog instead of opening
 * the programme list. The helpers here are reused by FavouriteTabTest.
 */
package com.nordedex.cloud.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.cloud.tv.activity.TabHostActivity;
import com.nordedex.cloud.tv.db.FavouriteDB;

import org.junit.Test;

import java.util.List;

import nordedex.cloud.tv.R;

public class EntTabTest extends AppTestSupport {

    /**
     * Opens its own FavouriteDB and closes it again, so it reads what the row button stored
     * without holding a handle.
     */
    static boolean isFavourite(String id) {
        FavouriteDB favouriteDB = new FavouriteDB(app());
        boolean isFavourite = favouriteDB.isMyFavourite(id);
        favouriteDB.close();
        return isFavourite;
    }

    /**
     * Robolectric records which resource a drawable was created from, so the icon is compared by
     * resource id.
     */
    static int iconOf(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    static RecyclerView entList(TabHostActivity activity) {
        showTab(activity, "Ent");
        // Waits for exactly the two programme playlists to be laid out.
        return waitForRows(activity, R.id.ent_recycler_view, 2);
    }

    @Test
    public void entRowsComeFromTheProgrammePlaylistsAndToggleFavourite() {
        // Row 0 is the BIG_PLAYLIST programme, whose id the favourite checks below use.
        RecyclerView list = entList(launch().get());
        assertEquals("Harbour Lights", ((TextView) row(list, 0).findViewById(R.id.video_title)).getText().toString());
        assertEquals("Saturday Show", ((TextView) row(list, 1).findViewById(R.id.video_title)).getText().toString());
        View favourite = row(list, 0).findViewById(R.id.btn_fav);
        assertEquals(R.drawable.icon_favourite_uncheck, iconOf(favourite));

        favourite.performClick();
        assertTrue(isFavourite(BIG_PLAYLIST));
        assertEquals(R.drawable.icon_favourite_check, iconOf(favourite));
        favourite.performClick();
        assertFalse(isFavourite(BIG_PLAYLIST));
        assertEquals(R.drawable.icon_favourite_uncheck, iconOf(favourite));
    }

    @Test
    public void withTheNetworkDownARowTapShowsTheNetworkDialogInstead() {
        TabHostActivity activity = launch().get();
        RecyclerView list = entList(activity);
        // With no active network info, NetworkUtils.isNetworkConnected reports false.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(list, 0).performClick();
        idle();

        assertTrue(dialogTexts().containsAll(List.of("No network", "Please check your network connection and try again.")));
        // The programme list view was never created.
        assertNull(activity.findViewById(R.id.ent_program_recycler_view));
        clickDialogButton("OK");
        assertFalse(latestDialog().isShowing());
    }
}
