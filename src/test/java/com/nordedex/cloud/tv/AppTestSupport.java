package com.nordedex.cloud.tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.cloud.tv.activity.TabHostActivity;
import com.nordedex.cloud.tv.db.DBHelper;
import com.nordedex.cloud.tv.info.YouTubeListItemInfo;
import com.nordedex.cloud.tv.utils.YoutubeApiUtils;
import com.nordedex.cloud.tv.utils.YoutubeInitUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import infostub.InfoStubServer;
import youtubestub.YoutubeApiStubServer;

/**
 * Base of the app's tests: the YouTube stand-in server on a free loopback port, serving the
 * shipped data file with the first programme playlist grown to 60 videos (so its list and a
 * search for it page), the app pointed at it, and the app's static state cleared as a new
 * process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    public static final String BIG_PLAYLIST = "PLnordedexEntDrama";
    public static final int BIG_PLAYLIST_SIZE = 60;
    public static final String DATA_FILE = "stubs/youtubestub/youtube-data.json";
    public static final String INFO_FILE = "stubs/infostub/info.json";
    protected HttpServer server;

    @Before
    public void startAppState() throws Exception {
        setStatic(DBHelper.class, "dbHelper", null);
        setStatic(DBHelper.class, "database", null);
        setStatic(DBHelper.class, "openCounter", 0);
        setStatic(YouTubeListItemInfo.class, "playlistItem", null);
        setStatic(YouTubeListItemInfo.class, "entArrayListData", null);
        TabHostActivity.youtubePlayerView = null;
        TabHostActivity.youTubePlayerV2 = null;
        YoutubeInitUtils.initYoutubeListener = null;
        server = startServer(grownDataFile());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String grownDataFile() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        JSONArray playlist = data.getJSONObject("playlists").getJSONObject(BIG_PLAYLIST).getJSONArray("videos");
        for (int i = playlist.length() + 1; i <= BIG_PLAYLIST_SIZE; i++) {
            playlist.put("drama-" + i);
            data.getJSONObject("videos").put("drama-" + i, new JSONObject().put("title", "Harbour Lights episode " + i)
                    .put("channelTitle", "Drama Studio").put("publishedAt", "2024-02-10T20:00:00Z"));
        }
        File file = File.createTempFile("youtube-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * Starts the stand-in on a free loopback port and sets the app's root_url preference to it.
     */
    public static HttpServer startServer(String dataFile) throws Exception {
        HttpServer server = YoutubeApiStubServer.start(0, dataFile);
        youtubeInfo("root_url", address(server) + "/");
        return server;
    }

    /**
     * Starts the info stand-in on a free loopback port and sets the app's info_url preference to it.
     */
    public static HttpServer startInfoServer() throws Exception {
        HttpServer server = InfoStubServer.start(0, INFO_FILE);
        youtubeInfo("info_url", address(server) + InfoStubServer.PATH);
        return server;
    }

    /**
     * The server's base URL, http://host:port, without a trailing slash.
     */
    public static String address(HttpServer server) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /**
     * Holds the stand-in's answers until answer(gate): the server handles one exchange at a time,
     * and a request of the test's own waits in it on the returned gate.
     */
    public static CountDownLatch holdAnswers(HttpServer server) throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch held = new CountDownLatch(1);
        server.createContext("/hold", exchange -> {
            held.countDown();
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        new Thread(() -> {
            try {
                new URL(address(server) + "/hold").openStream().close();
            } catch (IOException ignored) {
            }
        }).start();
        held.await();
        return gate;
    }

    /**
     * Opens the gate and waits, without running the main looper, until the app's requests held
     * behind it have ended; fails when one of them ended in an exception.
     */
    public static void answer(CountDownLatch gate) throws Exception {
        List<Thread> callers = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 30_000;
        while (callers.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.getAllStackTraces().forEach((thread, frames) -> {
                if (Arrays.stream(frames).anyMatch(f -> f.getClassName().startsWith(YoutubeApiUtils.class.getName()))) {
                    callers.add(thread);
                }
            });
            Thread.sleep(10);
        }
        if (callers.isEmpty()) {
            throw new AssertionError("no request held");
        }
        List<Throwable> failures = new ArrayList<>();
        callers.forEach(thread -> thread.setUncaughtExceptionHandler((t, e) -> failures.add(e)));
        gate.countDown();
        for (Thread thread : callers) {
            thread.join();
        }
        assertEquals(new ArrayList<Throwable>(), failures);
    }

    /**
     * Scrolls to the list's last row, which asks for the next page, and checks that the page has
     * not joined the list before the main looper runs again.
     */
    public static void scrollToTheEndWithTheAnswerHeld(HttpServer server, RecyclerView list) throws Exception {
        int rows = list.getAdapter().getItemCount();
        CountDownLatch gate = holdAnswers(server);
        list.scrollToPosition(rows - 1);
        idle();
        answer(gate);
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    public static void youtubeInfo(String key, String value) {
        app().getSharedPreferences("youtube_info", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Launches the launcher activity and waits until the start-up fetches have answered and the
     * tabs are built.
     */
    public static ActivityController<TabHostActivity> launch() {
        ActivityController<TabHostActivity> controller = Robolectric.buildActivity(TabHostActivity.class).setup();
        ShadowTabHost tabs = Shadow.extract(controller.get().findViewById(android.R.id.tabhost));
        waitUntil(() -> tabs.getSpecByTag("Search") != null);
        return controller;
    }

    public static void showTab(TabHostActivity activity, String tag) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    public static RecyclerView waitForRows(TabHostActivity activity, int recyclerViewId, int rows) {
        waitUntil(() -> {
            RecyclerView list = activity.findViewById(recyclerViewId);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                    && list.getChildCount() > 0;
        });
        return activity.findViewById(recyclerViewId);
    }

    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The texts of the shown TextViews (buttons included) under root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView && ((TextView) root).length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static List<String> dialogTexts() {
        return texts(latestDialog().getWindow().getDecorView());
    }

    /**
     * Clicks the dialog button labelled text.
     */
    public static void clickDialogButton(String text) {
        clickText(latestDialog().getWindow().getDecorView(), text);
        idle();
    }

    private static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
