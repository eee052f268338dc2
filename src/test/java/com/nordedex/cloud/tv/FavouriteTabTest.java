/*
 * Walks the Favourite tab end to end. Empty, it shows the background text. After the second Ent
 * row is favourited, the tab lists that one row and hides the background. Unfavouriting from the
 * row clears the stored entry and swaps the icon. Tapping the row then opens its programme list
 * with three videos.
 */
package com.nordedex.cloud.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.cloud.tv.activity.TabHostActivity;

import org.junit.Test;

import nordedex.cloud.tv.R;

public class FavouriteTabTest extends AppTestSupport {

    @Test
    public void favouritesShowTheBackgroundWhenEmptyListStoredRowsToggleAndOpenTheProgrammeList() {
        TabHostActivity activity = launch().get();
        showTab(activity, "Favourite");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_background).getVisibility());

        // Row 1 is the Saturday Show playlist, id PLnordedexEntVariety.
        row(EntTabTest.entList(activity), 1).findViewById(R.id.btn_fav).performClick();
        showTab(activity, "Favourite");
        RecyclerView list = waitForRows(activity, R.id.ent_recycler_view, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_background).getVisibility());
        View favourite = row(list, 0);
        assertEquals("Saturday Show", ((TextView) favourite.findViewById(R.id.video_title)).getText().toString());

        favourite.findViewById(R.id.btn_fav).performClick();
        assertFalse(EntTabTest.isFavourite("PLnordedexEntVariety"));
        assertEquals(R.drawable.icon_favourite_uncheck, EntTabTest.iconOf(favourite.findViewById(R.id.btn_fav)));

        // The same row is tapped after unfavouriting and still opens its programme list.
        favourite.performClick();
        RecyclerView programmes = waitForRows(activity, R.id.ent_program_recycler_view, 3);
        assertEquals("Saturday Show part 1", ((TextView) row(programmes, 0).findViewById(R.id.video_title)).getText().toString());
    }
}
