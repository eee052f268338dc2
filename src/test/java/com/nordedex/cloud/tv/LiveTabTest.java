/*
 * Drives the Live tab through a launched TabHostActivity. Rows come from the playlist API, with
 * titles cut at the first separator. The grid has 2 columns, and 3 after a switch to landscape.
 * When the playlist is refused, the bundled list is shown. The info button opens a details dialog
 * that can open the video in YouTube.
 */
package com.nordedex.cloud.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.cloud.tv.activity.TabHostActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import nordedex.cloud.tv.R;

public class LiveTabTest extends AppTestSupport {

    /**
     * Reads the video_title text of the row at that position. StartTest also uses this helper.
     */
    static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.video_title)).getText().toString();
    }

    @Test
    public void liveRowsComeFromTheApiCutAtTheFirstSeparatorInTwoOrThreeColumns() {
        ActivityController<TabHostActivity> controller = launch();
        RecyclerView list = waitForRows(controller.get(), R.id.live_recycler_view, 4);
        assertEquals("Morning News ", title(list, 0));
        assertEquals("World Report ", title(list, 1));
        assertEquals("Sports Live ", title(list, 2));
        // "Weather Now" has no separator, so it is kept whole with no trailing space.
        assertEquals("Weather Now", title(list, 3));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // Adding "+land" to the qualifiers and passing the new configuration recreates the
        // landscape case. The same list is asserted after the change.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void liveRowsFallBackToTheBundledListWhenTheApiRefusesThePlaylist() {
        // Points the live playlist id at one the server refuses, which makes the tab fall back to
        // the bundled list.
        youtubeInfo("live_id", "PLunknown");
        RecyclerView list = waitForRows(launch().get(), R.id.live_recycler_view, 3);
        assertEquals("News 24 ", title(list, 0));
        assertEquals("Nature Cam", title(list, 2));
    }

    @Test
    public void infoButtonFillsTheDialogWithDescriptionAndChannelAndOpensYoutube() throws Exception {
        ActivityController<TabHostActivity> controller = launch();
        TabHostActivity activity = controller.get();
        RecyclerView list = waitForRows(activity, R.id.live_recycler_view, 4);
        row(list, 0).findViewById(R.id.btn_info_live).performClick();
        assertTrue(latestDialog().isShowing());
        // The details arrive asynchronously, so the test polls. The description and the channel
        // are joined by a blank line.
        waitUntil(() -> dialogTexts().contains("Round-the-clock news.\n\nChannel: Channel One"));

        clickDialogButton("Open YouTube");
        assertEquals("https://www.youtube.com/watch?v=live-news",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        // Details that arrive after the app has closed are dropped.
        CountDownLatch gate = holdAnswers(server);
        row(list, 1).findViewById(R.id.btn_info_live).performClick();
        controller.pause().stop().destroy();
        answer(gate);
    }
}
