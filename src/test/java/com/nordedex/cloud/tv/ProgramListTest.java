/*
 * Opens a programme list from the first Ent row. It checks the first page of 50 rows, the date
 * line, and the seen marker that a tap sets in RecordVideoDB. Scrolling to the end loads the whole
 * playlist. When the first page can't load, the test checks that the playlist opens in
 * HtmlActivity's WebView and that the screen goes back to the Ent list.
 */
package com.nordedex.cloud.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.cloud.tv.activity.HtmlActivity;
import com.nordedex.cloud.tv.activity.TabHostActivity;
import com.nordedex.cloud.tv.db.RecordVideoDB;

import org.junit.Test;
import org.robolectric.Robolectric;

import nordedex.cloud.tv.R;

public class ProgramListTest extends AppTestSupport {

    @Test
    public void programmeListShowsDatesMarksSeenVideosAndPagesOnScroll() throws Exception {
        TabHostActivity activity = launch().get();
        row(EntTabTest.entList(activity), 0).performClick();
        RecyclerView list = waitForRows(activity, R.id.ent_program_recycler_view, 50);
        View first = row(list, 0);
        assertEquals("Harbour Lights episode 1", ((TextView) first.findViewById(R.id.video_title)).getText().toString());
        // The push time shows the date followed by " updated".
        assertEquals("2024-02-01 updated", ((TextView) first.findViewById(R.id.video_push_time)).getText().toString());
        // The seen marker stays hidden until the video has been tapped.
        assertEquals(View.GONE, first.findViewById(R.id.video_record).getVisibility());

        first.performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.video_record).getVisibility());
        // The tap also records the video id, so the marker survives a rebuild of the list.
        assertTrue(new RecordVideoDB(app()).isSeen("drama-1"));

        // The scroll to the end requests the next page. Its answer is held back so the load can be
        // observed, and the list then grows to BIG_PLAYLIST_SIZE rows.
        scrollToTheEndWithTheAnswerHeld(server, list);
        waitForRows(activity, R.id.ent_program_recycler_view, BIG_PLAYLIST_SIZE);
    }

    @Test
    public void whenTheFirstPageFailsThePlaylistPageOpensAndTheScreenGoesBack() {
        TabHostActivity activity = launch().get();
        RecyclerView entList = EntTabTest.entList(activity);
        // With the server stopped before the tap, the first page request fails.
        server.stop(0);
        row(entList, 0).performClick();
        // The intent is started asynchronously after the failure, so the test polls for it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
        String url = "http://www.youtube.com/playlist?list=" + BIG_PLAYLIST;
        // The playlist URL is passed in the "gift_url" extra.
        assertEquals(url, intent.getStringExtra("gift_url"));
        // The programme fragment is popped, so the back stack returns to 0 and the Ent list is
        // shown again.
        waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertTrue(activity.findViewById(R.id.ent_recycler_view) != null);

        HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the content view, and the test checks that it
        // loaded the URL from the extra.
        WebView webView = (WebView) ((ViewGroup) html.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
