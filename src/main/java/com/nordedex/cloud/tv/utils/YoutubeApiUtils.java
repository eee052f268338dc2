/*
 * Wraps the YouTube Data API client to fetch playlist pages, video details, playlist metadata and
 * search results. The constructor builds one client that adds the app's package name and
 * signing-certificate SHA-1 to every request as headers, and whose root URL can be overridden from
 * shared preferences. Each public query starts its own thread, adds the API key from
 * NordeDexApiUtils at call time, runs the request synchronously there and reports through the
 * listener's onSuccess or onFailed. Listeners are called on that worker thread, so callers must
 * move to the main thread before touching views. Paged calls return nextPageToken, which the
 * caller passes into the following call.
 */
package com.nordedex.cloud.tv.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.nordedex.cloud.tv.interfaces.YTGetChannelInfoListener;
import com.nordedex.cloud.tv.interfaces.YTGetListListener;
import com.nordedex.cloud.tv.interfaces.YTGetVideoInfoListener;
import com.nordedex.cloud.tv.interfaces.YoutubeSearchListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.common.io.BaseEncoding;

import nordedex.cloud.tv.R;

import java.io.IOException;
import java.security.MessageDigest;

public class YoutubeApiUtils {

    /**
     * Tag passed to Logs.d; it resolves to the runtime class's simple name.
     */
    private String CLASSNAME = getClass().getSimpleName();
    private final GsonFactory mJsonFactory;
    private final HttpTransport mTransport;
    private YouTube mYouTubeDataApi;
    private Context context;
    /**
     * Page size for both playlist and search requests, so each callback delivers at most 50 items.
     */
    private final Long YOUTUBE_PLAYLIST_MAX_RESULTS = 50L;

    /**
     * The field mask trims each playlist item to its video id, high thumbnail, title and publish
     * time, plus the paging data.
     */
    private final String
            YOUTUBE_PLAYLIST_PART = "id,contentDetails,snippet",
            YOUTUBE_PLAYLIST_FIELDS = "pageInfo,nextPageToken,items(snippet(resourceId/videoId,thumbnails/high,title),contentDetails/videoPublishedAt)";
    /**
     * Search results keep the video id under id rather than resourceId, which is why this mask
     * differs from the playlist one.
     */
    private final String
            YOUTUBE_SEARCH_PLAYLIST_PART = "id,snippet",
            YOUTUBE_SEARCH_PLAYLIST_FIELDS = "pageInfo,nextPageToken,items(id(videoId),snippet(thumbnails/high,title,publishedAt))";

    /**
     * Video lookups add statistics and keep only the id, channel title, description and statistics
     * of each item.
     */
    private final String YOUTUBE_VIDEOS_PART = "snippet,statistics",
            YOUTUBE_VIDEOS_FIELDS = "items(id,snippet(channelTitle,description),statistics)";

    public YoutubeApiUtils(final Context context){
        this.context = context;
        mJsonFactory = new GsonFactory();
        mTransport = AndroidHttp.newCompatibleTransport();
        // The root URL is read from the "youtube_info" preferences only here, so a later change
        // affects only instances built afterwards.
        mYouTubeDataApi = new YouTube.Builder(
                new NetHttpTransport(),
                JacksonFactory.getDefaultInstance(),
                new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest request) throws IOException {
                        // Identify the app by package and signing certificate so a restricted API key is accepted
                        String packageName = context.getPackageName();
                        // The certificate hash is computed again for every request rather than
                        // cached.
                        String sha1 = getSHA1(packageName);
                        request.getHeaders().set("X-Android-Package", packageName);
                        request.getHeaders().set("X-Android-Cert", sha1);
                    }
                }
        ).setRootUrl(context.getSharedPreferences("youtube_info", Context.MODE_PRIVATE)
                .getString("root_url", YouTube.DEFAULT_ROOT_URL))
                .setApplicationName(context.getResources().getString(R.string.app_name)).build();
    }

    // Hex SHA-1 of the first signing certificate, or null if unavailable
    private String getSHA1(String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed because the loop returns on its first pass; an
            // empty array falls through to null.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(signature.toByteArray());
                // Guava's base16 gives uppercase hex with no separators, so a 20-byte digest
                // becomes 40 characters.
                return BaseEncoding.base16().encode(md.digest());
            }
        } catch (Exception e) {
            // Any failure in the package lookup or the digest is logged and reported as null.
            e.printStackTrace();
        }
        return null;
    }

    public void playlistItemList(final String playlistId, final String nextPageToken, final YTGetListListener ytGetListListener) {

        // The call blocks on the network, so every request gets a new thread; nothing limits how
        // many run at once.
        new Thread(new Runnable() {
            public void run() {
                PlaylistItemListResponse playlistItemListResponse = null;
                try {
                    // A null nextPageToken asks for the first page; passing the previous
                    // response's token continues from there.
                    playlistItemListResponse = mYouTubeDataApi.playlistItems().list(YOUTUBE_PLAYLIST_PART)
                            .setPlaylistId(playlistId).setPageToken(nextPageToken)
                            .setFields(YOUTUBE_PLAYLIST_FIELDS)
                            .setMaxResults(YOUTUBE_PLAYLIST_MAX_RESULTS).setKey(NordeDexApiUtils.getYoutubeAPIKey(context)).execute();

                    Logs.d(CLASSNAME, "playlistItemList", "next page token: "+ playlistItemListResponse.getNextPageToken());

                } catch (Exception e) {
                    e.printStackTrace();
                    playlistItemListResponse = null;
                }
                // One of onSuccess or onFailed runs per call, and the two are called outside the
                // try block.
                if (playlistItemListResponse != null) {
                    ytGetListListener.onSuccess(playlistItemListResponse);
                } else {
                    ytGetListListener.onFailed();
                }
            }
        }).start();
    }

    public void getVideoDetailInfo(final String videoId, final YTGetVideoInfoListener ytGetVideoInfoListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike playlistItemList, only IOException is caught, and onSuccess is called
                    // inside the try block with no null check on the response.
                    VideoListResponse videoListResponse = mYouTubeDataApi.videos().list(YOUTUBE_VIDEOS_PART).setFields(YOUTUBE_VIDEOS_FIELDS).setKey(NordeDexApiUtils.getYoutubeAPIKey(context)).setId(videoId).execute();
                    Logs.d(CLASSNAME, "Rowan", videoListResponse.toString());
                    ytGetVideoInfoListener.onSuccess(videoListResponse);
                } catch (IOException e) {
                    e.printStackTrace();
                    ytGetVideoInfoListener.onFailed();
                }
            }
        }).start();
    }

    /**
     * Takes one or more comma-separated playlist ids. No fields mask is set, so every listed part
     * comes back in full.
     */
    public void getChannelDetailInfo(final String playlistIds, final YTGetChannelInfoListener ytGetChannelInfoListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for id, contentDetails, snippet and localizations for every id in the
                    // list; as above, only IOException leads to onFailed.
                    PlaylistListResponse playlistListResponse = mYouTubeDataApi.playlists().list("id,contentDetails,snippet,localizations").setKey(NordeDexApiUtils.getYoutubeAPIKey(context)).setId(playlistIds).execute();
                    Logs.d(CLASSNAME, "Rowan", playlistListResponse.toString());
                    ytGetChannelInfoListener.onSuccess(playlistListResponse);
                } catch (IOException e) {
                    e.printStackTrace();
                    ytGetChannelInfoListener.onFailed();
                }
            }
        }).start();
    }

    public void searchPlayList(final String nextPageToken, final String searchTxt, final YoutubeSearchListener youtubeSearchListener){
        new Thread(new Runnable() {
            public void run() {
                SearchListResponse searchListResponse = null;
                try {
                    // setType("video") limits results to videos, so the id of each item holds a
                    // videoId as the field mask expects.
                    searchListResponse = mYouTubeDataApi.search().list(YOUTUBE_SEARCH_PLAYLIST_PART)
                            .setQ(searchTxt).setPageToken(nextPageToken)
                            .setFields(YOUTUBE_SEARCH_PLAYLIST_FIELDS)
                            .setMaxResults(YOUTUBE_PLAYLIST_MAX_RESULTS).setKey(NordeDexApiUtils.getYoutubeAPIKey(context)).setType("video")
                            .execute();
                    Logs.d(CLASSNAME, "searchPlayList", "next page token: "+ searchListResponse.getNextPageToken());
                } catch (IOException e) {
                    e.printStackTrace();
                    searchListResponse = null;
                }
                // An IOException leaves the response null, which sends the call to onFailed.
                if (searchListResponse != null) {
                    youtubeSearchListener.onSuccess(searchListResponse);
                } else {
                    youtubeSearchListener.onFailed();
                }
            }
        }).start();
    }
}
