/*
 * Taps live rows and checks where each tap sends the video. With pictures on, it plays in the
 * in-app player; with them off, it opens in YouTube. The tap count kept in shared preferences
 * decides when an interstitial or a rate prompt appears. recordingPlayer replaces the static
 * player with a proxy that records loadVideo calls.
 */
package com.nordedex.cloud.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.cloud.tv.activity.TabHostActivity;
import com.nordedex.cloud.tv.utils.InterstitialAdUtils;
import com.nordedex.cloud.tv.utils.NordeDexApiUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import nordedex.cloud.tv.R;

/**
 * A tap on a live row: where the video plays, and the interstitial and rate prompt it counts
 * towards.
 */
public class VideoTapTest extends AppTestSupport {

    /**
     * commit() writes synchronously, so the count is stored before the activity is launched.
     */
    private static void setTapCount(int count) {
        app().getSharedPreferences(InterstitialAdUtils.AD_INFO, Context.MODE_PRIVATE).edit()
                .putInt(InterstitialAdUtils.TOUCH_VIDEO_COUNT, count).commit();
    }

    /**
     * Waits until the live tab shows its 4 rows.
     */
    private static RecyclerView liveList(TabHostActivity activity) {
        return waitForRows(activity, R.id.live_recycler_view, 4);
    }

    /**
     * The library's player runs its JavaScript in a WebView, which doesn't run here: this one
     * records the videos it is asked to load, as the ready player would play them.
     */
    private static List<String> recordingPlayer() {
        List<String> loaded = new ArrayList<>();
        TabHostActivity.youTubePlayerV2 = (YouTubePlayer) Proxy.newProxyInstance(YouTubePlayer.class.getClassLoader(),
                new Class<?>[]{YouTubePlayer.class}, (proxy, method, args) -> {
                    // Only loadVideo is recorded, and its first argument is the video id.
                    if (method.getName().equals("loadVideo")) {
                        loaded.add((String) args[0]);
                    }
                    // A null can't be unboxed to a primitive boolean, so methods returning boolean
                    // get false. Every other method gets null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        return loaded;
    }

    @Test
    public void withPicturesOnATapOpensTheInAppPlayerWithThatVideo() {
        // With the value 100, taps take the in-app path checked below.
        NordeDexApiUtils.setShowPicInfo(app(), 100);
        TabHostActivity activity = launch().get();
        row(liveList(activity), 1).performClick();
        idle();

        assertEquals("live-world", TabHostActivity.videoId);
        View playerArea = activity.findViewById(R.id.player_area);
        assertEquals(View.VISIBLE, playerArea.getVisibility());
        assertSame(playerArea, TabHostActivity.youtubePlayerView.getParent());
        // No activity is started, so the video doesn't also open in YouTube.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withPicturesOffATapOpensTheVideoInYoutube() {
        // Without setShowPicInfo the tap takes the external path.
        TabHostActivity activity = launch().get();
        row(liveList(activity), 0).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/watch?v=live-news", intent.getDataString());
        // The in-app player is never created on this path.
        assertNull(TabHostActivity.youtubePlayerView);
    }

    @Test
    public void theSixthTapShowsAnInterstitialWhoseCloseResumesPlayback() {
        NordeDexApiUtils.setShowPicInfo(app(), 100);
        // With 5 stored, the tap on row 0 below is the sixth and brings the interstitial.
        setTapCount(5);
        ActivityController<TabHostActivity> controller = launch();
        RecyclerView list = liveList(controller.get());
        row(list, 0).performClick();
        idle();
        // The recorder is installed after that tap, so only loads from later steps are counted.
        List<String> loaded = recordingPlayer();

        row(list, 1).performClick();
        idle();
        assertEquals(List.of("live-world"), loaded);

        // Pausing and resuming stands in for the interstitial closing. The first resume loads the
        // current video again.
        controller.pause().resume();
        idle();
        assertEquals(List.of("live-world", "live-world"), loaded);
        controller.pause().resume();
        idle();
        // A second pause and resume loads nothing more, so playback is resumed only once per
        // interstitial.
        assertEquals(2, loaded.size());
    }

    @Test
    public void theTwentyEighthTapPromptsToRateUntilAccepted() {
        // With 28 stored, the next tap brings the rate prompt.
        setTapCount(28);
        TabHostActivity activity = launch().get();
        RecyclerView list = liveList(activity);
        row(list, 0).performClick();
        idle();
        // Pictures are off here, so the tap also starts YouTube. Taking that intent lets the next
        // read return the store intent.
        shadowOf(activity).getNextStartedActivity();

        Dialog prompt = latestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(dialogTexts().contains("Enjoying Cloud TV?"));
        clickDialogButton("Rate now");
        assertFalse(prompt.isShowing());
        assertEquals("market://details?id=nordedex.cloud.tv", shadowOf(activity).getNextStartedActivity().getDataString());

        // With a count of 56 after acceptance, a tap creates no new dialog, and the old one stays
        // hidden.
        setTapCount(56);
        row(list, 0).performClick();
        idle();
        assertSame(prompt, latestDialog());
        assertFalse(prompt.isShowing());
    }
}
