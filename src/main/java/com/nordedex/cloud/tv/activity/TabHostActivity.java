/*
 * Runs three start-up requests at once: the live playlist and the programme playlists through
 * YoutubeApiUtils callbacks, and the start-up info over HTTP on its own thread. Every answer,
 * success or failure, goes through onFetchAnswered, which counts down on the UI thread and builds
 * the tabs after the last one, so a failed request still ends in tabs. The player rests on static
 * fields: initPlayer runs when YoutubeInitUtils reports init, creates the view once, and its ready
 * callback plays the static videoId. onDestroy clears those statics.
 */
package com.nordedex.cloud.tv.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.nordedex.cloud.tv.db.EntListDB;
import com.nordedex.cloud.tv.fragment.EntFragment;
import com.nordedex.cloud.tv.fragment.FavouriteFragment;
import com.nordedex.cloud.tv.fragment.LiveFragment;
import com.nordedex.cloud.tv.fragment.SearchFragment;
import com.nordedex.cloud.tv.info.YouTubeListItemInfo;
import com.nordedex.cloud.tv.interfaces.YTGetChannelInfoListener;
import com.nordedex.cloud.tv.interfaces.YTGetListListener;
import com.nordedex.cloud.tv.utils.HttpApiUtils;
import com.nordedex.cloud.tv.utils.Logs;
import com.nordedex.cloud.tv.utils.NordeDexApiUtils;
import com.nordedex.cloud.tv.utils.YoutubeApiUtils;
import com.nordedex.cloud.tv.utils.YoutubeInitUtils;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.json.JSONObject;

import nordedex.cloud.tv.R;

/**
 * The launcher: fetches the live playlist, the programme playlists and the app's own start-up
 * info, then builds the four tabs once all three have answered. It also holds the in-app player
 * that the list screens start.
 */
public class TabHostActivity extends FragmentActivity {
    /**
     * Static so code outside the activity can reach it; it points at the view of the most recently
     * created activity.
     */
    public static TextView toolBartitle;
    /**
     * Read only when startPlayAndUpdateUI runs, so it must hold the wanted id before that call.
     */
    public static String videoId;
    /**
     * Non-null means the player view already exists, which makes initPlayer return early.
     */
    public static YouTubePlayerView youtubePlayerView;
    /**
     * Stays null until the player reports ready; until then startPlayAndUpdateUI only shows the
     * area.
     */
    public static YouTubePlayer youTubePlayerV2;
    /**
     * Static so the static startPlayAndUpdateUI can reach it; it is null until onCreate sets it,
     * so that method must not run earlier.
     */
    private static FrameLayout playerArea;
    /**
     * One per start-up request; it is changed only on the UI thread, so no lock is needed.
     */
    private int unansweredFetches = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        toolBartitle = findViewById(R.id.tool_bar_title);
        playerArea = findViewById(R.id.player_area);

        // Set before the fetches start; a repeated onInit is harmless because initPlayer returns
        // once the view exists.
        YoutubeInitUtils.initYoutubeListener = new YoutubeInitUtils.InitYoutubeListener() {
            @Override
            public void onInit() {
                initPlayer();
            }
        };

        fetchStartData();
    }

    private void fetchStartData() {
        // Values stored under "youtube_info" override the resource defaults, which is how the
        // tests point the app at their own servers.
        SharedPreferences youtubeInfo = getSharedPreferences("youtube_info", Context.MODE_PRIVATE);
        YoutubeApiUtils youtubeApiUtils = new YoutubeApiUtils(this);

        // Both callbacks answer the countdown, so a failed live request still lets the tabs
        // appear.
        youtubeApiUtils.playlistItemList(youtubeInfo.getString("live_id", getString(R.string.live_id)), null, new YTGetListListener() {
            @Override
            public void onSuccess(PlaylistItemListResponse playlistItemListResponse) {
                YouTubeListItemInfo.setLivePlaylistItem(TabHostActivity.this, playlistItemListResponse);
                onFetchAnswered();
            }

            @Override
            public void onFailed() {
                onFetchAnswered();
            }
        });

        // The same list id is handed to YouTubeListItemInfo before the request, so it is set even
        // if the request fails.
        String entList = youtubeInfo.getString("ent_list", getString(R.string.ent_list));
        YouTubeListItemInfo.setYoutubeEntList(entList);
        youtubeApiUtils.getChannelDetailInfo(entList, new YTGetChannelInfoListener() {
            @Override
            public void onSuccess(PlaylistListResponse channelListResponse) {
                saveEntList(channelListResponse);
                onFetchAnswered();
            }

            @Override
            public void onFailed() {
                onFetchAnswered();
            }
        });

        final String infoUrl = youtubeInfo.getString("info_url", getString(R.string.info_url));
        // The HTTP request runs off the UI thread because Android refuses network I/O on the main
        // thread; onFetchAnswered follows in every case, since fetchInfo catches all exceptions.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchInfo(infoUrl);
                onFetchAnswered();
            }
        }).start();
    }

    /**
     * The app's start-up info: {"show_pic_num": n, "live_data": [{title, imageUrl, videoId}, ...]}.
     * Only a whole 200 answer changes the picture setting and the cached live list.
     */
    private void fetchInfo(String infoUrl) {
        HttpApiUtils httpApiUtils = new HttpApiUtils();
        try {
            httpApiUtils.setUrl(infoUrl);
            httpApiUtils.setTimeOut(10);
            httpApiUtils.connect();
            // Any other status skips parsing, so both stored values stay as they were.
            if (httpApiUtils.get() == HttpApiUtils.httpOk) {
                JSONObject info = new JSONObject(httpApiUtils.getResponseContent());
                // Both values are read before either is stored, so a body missing a key throws
                // into the catch and stores neither.
                int showPicNum = info.getInt("show_pic_num");
                String liveData = info.getJSONArray("live_data").toString();
                NordeDexApiUtils.setShowPicInfo(this, showPicNum);
                YouTubeListItemInfo.addLocalData(this, liveData);
            }
            httpApiUtils.disconnect();
        } catch (Exception e) {
            Logs.e("TabHostActivity", "fetchInfo", e.toString());
        }
    }

    private void saveEntList(PlaylistListResponse playlistListResponse) {
        EntListDB entListDB = new EntListDB(this);
        // Emptying first makes the table hold exactly this answer's playlists; one dropped from
        // the answer disappears instead of lingering.
        entListDB.deleteAllData();
        for (Playlist playlist : playlistListResponse.getItems()) {
            entListDB.insertOrUpdate(playlist.getId(), playlist.getSnippet().getTitle(),
                    playlist.getSnippet().getThumbnails().getHigh().getUrl());
        }
        // Releases this opener's claim on the shared database handle.
        entListDB.close();
    }

    private void onFetchAnswered() {
        // Posting each decrement to the UI thread serialises the three answers. Example: live
        // fails (3 to 2), info answers (2 to 1), programmes answer (1 to 0), and setupTabs runs
        // exactly once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (--unansweredFetches == 0) {
                    setupTabs();
                }
            }
        });
    }

    private void setupTabs() {
        FragmentTabHost tabHost = findViewById(android.R.id.tabhost);
        // setup must come before any addTab; fragments are placed in real_tab_content.
        tabHost.setup(this, getSupportFragmentManager(), R.id.real_tab_content);
        addTab(tabHost, R.string.tab_host_live, LiveFragment.class);
        addTab(tabHost, R.string.tab_host_ent, EntFragment.class);
        addTab(tabHost, R.string.tab_host_favourite, FavouriteFragment.class);
        addTab(tabHost, R.string.tab_host_search, SearchFragment.class);
        tabHost.setCurrentTab(0);
    }

    private void addTab(FragmentTabHost tabHost, int titleId, Class<?> fragmentClass) {
        String title = getString(titleId);
        // The tag and the label are both the localised title, so looking a tab up by tag (as the
        // tests do with "Search") depends on the string resources.
        tabHost.addTab(tabHost.newTabSpec(title).setIndicator(title), fragmentClass, null);
    }

    /**
     * Creates the player in the player area once; when it is ready it plays videoId.
     */
    private void initPlayer() {
        if (youtubePlayerView != null) {
            return;
        }
        youtubePlayerView = new YouTubePlayerView(this);
        // Observing the lifecycle lets the view follow the activity's pause and destroy.
        getLifecycle().addObserver(youtubePlayerView);
        playerArea.addView(youtubePlayerView);
        playerArea.setVisibility(View.VISIBLE);
        youtubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // Stored before the call so startPlayAndUpdateUI finds the player and loads the
                // videoId current at that moment.
                youTubePlayerV2 = youTubePlayer;
                startPlayAndUpdateUI();
            }
        });
    }

    public static void startPlayAndUpdateUI() {
        if (youTubePlayerV2 != null) {
            youTubePlayerV2.loadVideo(videoId, 0f);
        }
        playerArea.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player view goes with this activity (it observes its lifecycle), so a new one
        // starts without it.
        youtubePlayerView = null;
        youTubePlayerV2 = null;
        // Cleared so YoutubeInitUtils cannot start a player on this destroyed activity.
        YoutubeInitUtils.initYoutubeListener = null;
    }
}
