/*
 * Keeps YouTube playlist data in static fields shared by the whole process, and saves a trimmed
 * copy of the live playlist to SharedPreferences. setLivePlaylistItem stores the response and
 * turns each item into a JSON object with title, imageUrl and videoId, written as one array under
 * a single preferences key. addLocalData can overwrite that key with a ready-made string.
 * getCacheLiveData reads the key back into CacheLiveModel objects, and falls back to the bundled
 * live_data.json asset when nothing is stored. The ent list fields are plain holders that this
 * class only stores and returns.
 */
package com.nordedex.cloud.tv.info;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordedex.cloud.tv.utils.Logs;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouTubeListItemInfo {
    /**
     * Static, so it lasts only as long as the process; the preferences cache written from it is
     * what survives a restart.
     */
    private static PlaylistItemListResponse playlistItem;
    private static String entList;
    private static ArrayList<EntListInfo> entArrayListData;
    private final static String TITLE = "title";
    private final static String IMAGE_URL = "imageUrl";
    private final static String VIDEO_ID = "videoId";

    public static void setLivePlaylistItem(Context context, PlaylistItemListResponse item) {
        playlistItem = item;

        Logs.d("AppDebug", "AppDebug", "record yt data");
        // A null item keeps the old cache, because cacheLiveData returns before writing anything.
        cacheLiveData(context, playlistItem);
    }

    private static void cacheLiveData(Context context, PlaylistItemListResponse livePlaylistItem) {
        try {
            JSONArray jsonArray = new JSONArray();
            if (livePlaylistItem == null) {
                return;
            }

            // getItems() is read on every pass; if it is null the loop throws, and the outer catch
            // skips the write, which keeps the previous cache.
            for (int i = 0; i < livePlaylistItem.getItems().size(); i++) {
                JSONObject jsonObject = new JSONObject();
                String title = "";
                String url = "";
                String videoId = "";
                try {
                    title = livePlaylistItem.getItems().get(i).getSnippet().getTitle();
                    try {
                        // Keeps the text before the first separator, trying box-drawing │, then
                        // fullwidth ｜, then ASCII | (escaped because split takes a regex).
                        // Example: "News | Channel 5" misses the first two separators, splits on
                        // |, and yields "News " with its trailing space. A title of just "|"
                        // splits to an empty array, so s[0] throws, the inner catch fires, and the
                        // full title is kept.
                        String []s = title.split("│");
                        if(s.length == 1) {
                            s = title.split("｜");
                        }

                        if(s.length == 1) {
                            s = title.split("\\|");
                        }
                        title = s[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // an item without a readable title is not cached
                    continue;
                }
                try {
                    // A missing link anywhere in the thumbnail chain leaves url as the empty
                    // string, and the item is still cached; videoId below works the same way.
                    url = livePlaylistItem.getItems().get(i).getSnippet().getThumbnails().getHigh().getUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    videoId = livePlaylistItem.getItems().get(i).getSnippet().getResourceId().getVideoId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    jsonObject.put(TITLE, title);
                    jsonObject.put(IMAGE_URL, url);
                    jsonObject.put(VIDEO_ID, videoId);
                    // Appended, so an item skipped earlier leaves no null slot for the reader to
                    // stop at.
                    jsonArray.put(jsonObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The new array replaces the whole stored value; apply updates memory at once and
            // writes to disk in the background.
            context.getSharedPreferences("yt_live_data", Context.MODE_PRIVATE)
                    .edit()
                    .putString("yt_live_str", jsonArray.toString())
                    .apply();

            Logs.d("AppDebug", "AppDebug", "write cache data success");

        } catch (Exception e) {
            e.printStackTrace();
            Logs.d("AppDebug", "AppDebug", "error: " + e.toString());
        }
    }

    /**
     * The string is stored without parsing, so malformed JSON only shows up later in
     * getCacheLiveData, which then returns an empty list. Null or empty input leaves the current
     * cache as it was.
     */
    public static void addLocalData(Context context, String liveData) {
        try {
            if (!TextUtils.isEmpty(liveData)) {
                context.getSharedPreferences("yt_live_data", Context.MODE_PRIVATE)
                        .edit()
                        .putString("yt_live_str", liveData)
                        .apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Logs a long message in chunks of 2000 characters, at most 100 chunks.
    private static void printLog(String tag,String msg){

        int MAX_LOG_SIZE = 2000;
        int startIndex = 0;
        int endIndex = MAX_LOG_SIZE;

        // Example: a 4500-character message logs characters 0-2000 under tag+"0", then 2000-4000
        // under tag+"1", then the last 500 under the bare tag, because 4500 <= 6000. Past 100
        // chunks (200000 characters) the rest is not logged.
        for (int i = 0; i < 100; i++) {
            if (msg.length() <= endIndex) {
                Log.e(tag, msg.substring(startIndex, msg.length()));
                break;
            }
            Log.e(tag + i, msg.substring(startIndex, endIndex));
            startIndex = endIndex;
            endIndex = endIndex + MAX_LOG_SIZE;
        }

    }

    public static ArrayList<CacheLiveModel> getCacheLiveData(Context context) {
        // Never returns null: any failure leaves the list holding the items parsed before it,
        // possibly none.
        ArrayList<CacheLiveModel> arrayList = new ArrayList<>();

        try {
            String liveData = context.getSharedPreferences("yt_live_data", Context.MODE_PRIVATE).getString("yt_live_str", "");
            if (TextUtils.isEmpty(liveData)) {

                Logs.d("AppDebug", "AppDebug", "load from local file");
                // loadJSONFromAsset yields null on a read error, which the isEmpty check below
                // treats the same as no data.
                liveData = loadJSONFromAsset(context, "live_data.json");
            }
            if (!TextUtils.isEmpty(liveData)) {
                JSONArray jsonArray = new JSONArray(liveData);

                for (int i = 0; i < jsonArray.length(); i++) {
                    CacheLiveModel model = new CacheLiveModel();
                    // The same keys that cacheLiveData writes. getString throws if a key is
                    // absent, which ends the loop.
                    model.setTitle(jsonArray.getJSONObject(i).getString(TITLE));
                    model.setImageUrl(jsonArray.getJSONObject(i).getString(IMAGE_URL));
                    model.setVideoId(jsonArray.getJSONObject(i).getString(VIDEO_ID));
                    arrayList.add(model);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }


    public static PlaylistItemListResponse getLivePlaylistItem() {
        return playlistItem;
    }

    /**
     * The setter keeps the caller's string or list itself, not a copy, and nothing in this class
     * fills these fields.
     */
    public static void setYoutubeEntList(String entYoutubeList) {
        entList = entYoutubeList;
    }

    public static String getYoutubeEntList() {
        return entList;
    }

    public static void setYoutubeEntArrayList(ArrayList<EntListInfo> entYoutubeArrayListData) {
        entArrayListData = entYoutubeArrayListData;
    }

    public static ArrayList<EntListInfo> getYoutubeEntArrayList() {
        return entArrayListData;
    }

    /**
     * Decodes the asset bytes as UTF-8; a missing asset or any other IOException is printed and
     * returns null.
     */
    private static String loadJSONFromAsset(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
