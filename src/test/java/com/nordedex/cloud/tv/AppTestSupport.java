package com.nordedex.cloud.tv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.cloud.tv.activity.TabHostActivity;
import com.nordedex.cloud.tv.db.DBHelper;
import com.nordedex.cloud.tv.info.YouTubeListItemInfo;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import youtubestub.YoutubeApiStubServer;

/**
 * Shared set-up: the YouTube stand-in server on a free loopback port, serving the shipped data
 * file with the first programme playlist grown to 60 videos (so lists page), and the app's static
 * state cleared between tests, as a new process would have it.
 */
public final class AppTestSupport {
    public static final String BIG_PLAYLIST = "PLnordedexEntDrama";
    public static final int BIG_PLAYLIST_SIZE = 60;

    private AppTestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static HttpServer startServer() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/youtubestub/youtube-data.json")), StandardCharsets.UTF_8));
        JSONObject playlist = data.getJSONObject("playlists").getJSONObject(BIG_PLAYLIST);
        for (int i = playlist.getJSONArray("videos").length() + 1; i <= BIG_PLAYLIST_SIZE; i++) {
            String id = "drama-" + i;
            playlist.getJSONArray("videos").put(id);
            data.getJSONObject("videos").put(id, new JSONObject().put("title", "Harbour Lights episode " + i)
                    .put("description", "Episode " + i).put("channelTitle", "Drama Studio")
                    .put("publishedAt", "2024-02-10T20:00:00Z").put("thumbnail", "").put("viewCount", "1"));
        }
        File file = File.createTempFile("youtube-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        HttpServer server = YoutubeApiStubServer.start(0, file.getPath());
        youtubeInfo("root_url", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
        return server;
    }

    public static void youtubeInfo(String key, String value) {
        app().getSharedPreferences("youtube_info", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void resetStatics() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        setStatic(DBHelper.class, "radioDBHelper", null);
        setStatic(DBHelper.class, "database", null);
        setStatic(DBHelper.class, "openCounter", 0);
        setStatic(YouTubeListItemInfo.class, "playlistItem", null);
        setStatic(YouTubeListItemInfo.class, "entArrayListData", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Launches the app's launcher activity and waits until the start-up fetches have answered
     * and the tabs are built.
     */
    public static ActivityController<TabHostActivity> launch() {
        ActivityController<TabHostActivity> controller = Robolectric.buildActivity(TabHostActivity.class).setup();
        ShadowTabHost tabs = Shadow.extract(controller.get().findViewById(android.R.id.tabhost));
        waitUntil(() -> tabs.getSpecByTag("Search") != null);
        return controller;
    }

    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting ");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static RecyclerView waitForRows(TabHostActivity activity, int recyclerViewId, int rows) {
        waitUntil(() -> {
            RecyclerView list = activity.findViewById(recyclerViewId);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
        });
        return activity.findViewById(recyclerViewId);
    }
}
