/*
 * Covers the Search tab. Here a keyboard search action fills the results list and marks tapped
 * videos as seen, and scrolling appends the next page. A second search uses the button: it goes
 * through when a network is present, and shows a "No network" dialog without one. A third search
 * is dropped when its results arrive after the activity is destroyed.
 */
package com.nordedex.cloud.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.cloud.tv.activity.TabHostActivity;
import com.nordedex.cloud.tv.db.RecordVideoDB;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import nordedex.cloud.tv.R;

public class SearchTabTest extends AppTestSupport {

    /**
     * Switches to the Search tab first, so that search_edit_txt exists, then enters the query.
     */
    private static EditText searchBox(TabHostActivity activity, String query) {
        showTab(activity, "Search");
        EditText searchBox = activity.findViewById(R.id.search_edit_txt);
        searchBox.setText(query);
        return searchBox;
    }

    @Test
    public void searchByTheKeyboardActionMarksSeenVideosAndAppendsTheNextPageOnScroll() throws Exception {
        TabHostActivity activity = launch().get();
        // IME_ACTION_SEARCH is the action a keyboard's search key sends, so the search runs
        // without the button.
        searchBox(activity, "HARBOUR").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = waitForRows(activity, R.id.search_recycler_view, 50);
        View first = row(list, 0);
        assertEquals("Harbour Lights episode 1", ((TextView) first.findViewById(R.id.video_title)).getText().toString());
        assertEquals("2024-02-01 updated", ((TextView) first.findViewById(R.id.video_push_time)).getText().toString());

        first.performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.video_record).getVisibility());
        assertTrue(new RecordVideoDB(app()).isSeen("drama-1"));

        scrollToTheEndWithTheAnswerHeld(server, list);
        waitForRows(activity, R.id.search_recycler_view, BIG_PLAYLIST_SIZE);
        // Row 59 is bound only after the list scrolls there and the main looper idles. Index 59 is
        // the sixtieth row, which shows "episode 60".
        list.scrollToPosition(59);
        idle();
        assertEquals("Harbour Lights episode 60", ((TextView) row(list, 59).findViewById(R.id.video_title)).getText().toString());
    }

    @Test
    public void resultsArrivingAfterTheAppClosedAreDropped() throws Exception {
        ActivityController<TabHostActivity> controller = launch();
        // The answers are held before the search is sent, so the results can only arrive after the
        // destroy below. There is no assertion: the test passes if that late delivery throws
        // nothing.
        CountDownLatch gate = holdAnswers(server);
        searchBox(controller.get(), "harbour").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        controller.pause().stop().destroy();
        answer(gate);
    }

    @Test
    public void searchByTheButtonChecksTheNetworkFirst() {
        TabHostActivity activity = launch().get();
        searchBox(activity, "music and games");
        activity.findViewById(R.id.search_result).performClick();
        RecyclerView list = waitForRows(activity, R.id.search_recycler_view, 3);
        assertEquals("Saturday Show part 1", ((TextView) row(list, 0).findViewById(R.id.video_title)).getText().toString());

        // A null active network makes the button's check report no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        searchBox(activity, "harbour");
        activity.findViewById(R.id.search_result).performClick();
        idle();
        assertTrue(dialogTexts().contains("No network"));
        // The list still holds the 3 earlier rows, so the refused search left the old results in
        // place.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
