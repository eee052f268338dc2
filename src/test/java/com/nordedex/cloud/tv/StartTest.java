/*
 * Launches TabHostActivity and checks the start-up state. It walks the four tabs, checking that
 * each sets the shared toolbar title. Two launches are run against the info server, one with its
 * answer and one with a refused info fetch. Both are checked to show the cached live list and to
 * play taps in the in-app player.
 */
package com.nordedex.cloud.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.cloud.tv.activity.TabHostActivity;
import com.nordedex.cloud.tv.utils.AnalyticsApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import nordedex.cloud.tv.R;

public class StartTest extends AppTestSupport {

    @Test
    public void startBuildsFourTabsEachSettingTheToolbarTitle() {
        TabHostActivity activity = launch().get();
        // The manifest's Application class is expected to be AnalyticsApplication.
        assertTrue(activity.getApplication() instanceof AnalyticsApplication);
        ShadowTabHost tabs = Shadow.extract(activity.findViewById(android.R.id.tabhost));
        // Each tag doubles as the toolbar title, so one array checks both the tab selection and
        // the title.
        for (String tab : new String[]{"Live", "Ent", "Favourite", "Search"}) {
            showTab(activity, tab);
            assertEquals(tab, tabs.getCurrentTabSpec().getTag());
            assertEquals(tab, TabHostActivity.toolBartitle.getText().toString());
        }
    }

    /**
     * The live playlist is refused here, so the Live tab shows the cached list: the info server's
     * after its answer, and still after a start whose info fetch is refused.
     */
    @Test
    public void theInfoServersAnswerTurnsPicturesOnAndCachesItsLiveListARefusedFetchChangesNeither() throws Exception {
        youtubeInfo("live_id", "PLunknown");
        // The try and finally stop this extra server even if an assertion fails.
        HttpServer info = startInfoServer();
        try {
            ActivityController<TabHostActivity> first = launch();
            // With the playlist refused, the 2 rows come from the live list in the info server's
            // answer.
            RecyclerView list = waitForRows(first.get(), R.id.live_recycler_view, 2);
            assertEquals("City Traffic Cam", LiveTabTest.title(list, 0));
            row(list, 0).performClick();
            idle();
            assertEquals("citycam01", TabHostActivity.videoId);
            // The player view sits in player_area, so the answer turned pictures on.
            assertSame(first.get().findViewById(R.id.player_area), TabHostActivity.youtubePlayerView.getParent());
            // The first activity is destroyed before the second launch, so only the second one's
            // start-up fetches run from here.
            first.pause().stop().destroy();

            // This path makes the second start's info fetch fail.
            youtubeInfo("info_url", address(info) + "/elsewhere");
            TabHostActivity second = launch().get();
            list = waitForRows(second, R.id.live_recycler_view, 2);
            row(list, 1).performClick();
            idle();
            assertEquals("jazzradio01", TabHostActivity.videoId);
            // Even with that fetch refused, the cached list and the pictures-on setting from the
            // first answer still apply.
            assertSame(second.findViewById(R.id.player_area), TabHostActivity.youtubePlayerView.getParent());
        } finally {
            info.stop(0);
        }
    }
}
