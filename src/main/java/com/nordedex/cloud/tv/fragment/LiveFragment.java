/*
 * Shows a grid of live video cards, filled from the playlist response held by YouTubeListItemInfo
 * or, when that is null or empty, from cached CacheLiveModel entries. Setup is split across the
 * lifecycle: onAttach keeps the context, onViewCreated finds the RecyclerView and starts Fresco,
 * and onActivityCreated builds the ad helper, both grid layouts and the adapter. Tapping a card
 * plays the video in the in-app player or opens it outside the app. The info button shows a dialog
 * whose text is filled in later by a video detail request. Both tap paths share a counter in
 * SharedPreferences that decides when an interstitial ad shows, and onResume restarts playback
 * once an ad has closed.
 */
package com.nordedex.cloud.tv.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nordedex.cloud.tv.activity.TabHostActivity;
import com.nordedex.cloud.tv.info.CacheLiveModel;
import com.nordedex.cloud.tv.info.YouTubeListItemInfo;
import com.nordedex.cloud.tv.interfaces.YTGetVideoInfoListener;
import com.nordedex.cloud.tv.utils.NordeDexApiUtils;
import com.nordedex.cloud.tv.utils.InterstitialAdUtils;
import com.nordedex.cloud.tv.utils.Logs;
import com.nordedex.cloud.tv.utils.RecyclerViewSpacesItemDecoration;
import com.nordedex.cloud.tv.utils.YoutubeApiUtils;
import com.nordedex.cloud.tv.utils.YoutubeInitUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.VideoListResponse;

import nordedex.cloud.tv.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveFragment extends Fragment {

    /**
     * Saved in onAttach; setup and both adapter constructors use it.
     */
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Log tag for the detail request callbacks and the tap counter.
     */
    private String CLASSNAME = getClass().getSimpleName();
    private InterstitialAdUtils interstitialAdUtils;
    /**
     * Set only by the ad close listener and cleared on every resume, so playback restarts only on
     * the first resume after an ad closed.
     */
    private boolean adClose = false;
    /**
     * Both managers are kept so a rotation swaps between them without building new ones: two
     * columns in portrait, three in landscape.
     */
    private GridLayoutManager mGridLayoutManagerPortrait, mGridLayoutManagerLandscape;
    private ItemRecyclerViewAdapter itemRecyclerViewAdapter;
    /**
     * Holds the tap counter. It is assigned in onActivityCreated before any adapter exists, so the
     * click handlers that read it find it set.
     */
    private SharedPreferences sp;

    public LiveFragment() {
    }

    public static LiveFragment newInstance() {
        return new LiveFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for setup steps that run after attach, such as Fresco and the layout managers.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Writes the title into a static view on TabHostActivity each time this view is created.
        TabHostActivity.toolBartitle.setText(getString(R.string.tab_host_live));

        recyclerView = view.findViewById(R.id.live_recycler_view);
        // Runs in onViewCreated, which comes before onActivityCreated sets the adapter, so Fresco
        // is started before any SimpleDraweeView is bound.
        Fresco.initialize(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The preferences and the ad helper are built before the adapter, because the adapter's
        // click handlers read the counter and call display().
        sp = getActivity().getSharedPreferences(InterstitialAdUtils.AD_INFO, Context.MODE_PRIVATE);
        interstitialAdUtils = new InterstitialAdUtils(context, getActivity());
        interstitialAdUtils.setAdListener();
        // Closing an ad only sets a flag. Playback is restarted by the onResume that follows.
        interstitialAdUtils.setAdCloseListener(new InterstitialAdUtils.InterstitialInAdListener() {
            @Override
            public void onInterstitialAdClosed() {
                adClose = true;
            }
        });

        PlaylistItemListResponse playlistItem = YouTubeListItemInfo.getLivePlaylistItem();
        mGridLayoutManagerPortrait = new GridLayoutManager(context, 2);
        mGridLayoutManagerLandscape = new GridLayoutManager(context, 3);
        // Portrait is the default. The orientation check a few lines down replaces it when the
        // current configuration is landscape.
        recyclerView.setLayoutManager(mGridLayoutManagerPortrait);

        // Left and right spacing values are read by RecyclerViewSpacesItemDecoration under these
        // keys. Their units are defined there.
        HashMap<String, Integer> spaceMap = new HashMap<>();
        spaceMap.put("left_decoration", 6);
        spaceMap.put("right_decoration", 6);

        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(spaceMap));

        reviewOnScreenChanged(getResources().getConfiguration());

        // Uses the live playlist only if it exists and holds at least one item. A null or empty
        // response falls through to the cache.
        if (playlistItem != null && playlistItem.getItems().size() > 0) {

            Logs.d("Vince", "Vince", "load from yt api");
            itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(context, playlistItem);
            recyclerView.setAdapter(itemRecyclerViewAdapter);

        } else { // from cache data

            context.getSharedPreferences("youtube_info", Context.MODE_PRIVATE).getString("live_id", "PLwwdfE9IjtlWNkjZyBWDnlsKf3-BtF1jH");
            Logs.d("Vince", "Vince", "load from cache");
            loadCacheLiveData();
        }
    }

    /**
     * Posts a request callback's work to the UI thread. Once the fragment has left its activity
     * there is nothing left to update, and the work is dropped.
     */
    private void runOnUiThread(Runnable runnable) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    private void loadCacheLiveData() {

        // Builds the cache-mode adapter on the UI thread. If reading the cache throws, the error
        // is printed and no adapter is set, so the grid stays empty.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<CacheLiveModel> mCacheLiveData = YouTubeListItemInfo.getCacheLiveData(getContext());
                    itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(context, mCacheLiveData);
                    recyclerView.setAdapter(itemRecyclerViewAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs both a player view and a closed ad. Without the player there is nothing to resume.
        if (TabHostActivity.youtubePlayerView != null && adClose) {
            TabHostActivity.startPlayAndUpdateUI();
        }
        // Cleared on every resume, so later resumes with no new ad do not restart playback.
        adClose = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null if onActivityCreated never ran for this view, so the helper is only destroyed when
        // it exists.
        if (interstitialAdUtils != null)
            interstitialAdUtils.destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Anything that is not landscape, including an undefined orientation, gets the two-column
     * portrait grid.
     */
    private void reviewOnScreenChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(mGridLayoutManagerLandscape);
        } else {
            recyclerView.setLayoutManager(mGridLayoutManagerPortrait);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the column count in step with rotations handled without recreating the fragment.
        reviewOnScreenChanged(newConfig);
    }

    /**
     * Works in one of two modes. Playlist mode applies when playlistItem is non-null, and cache
     * mode uses mCacheLiveData. Binding, both click handlers and the count all branch on that
     * check.
     */
    private class ItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private PlaylistItemListResponse playlistItem;
        /**
         * Read once at construction. It controls whether thumbnails load, whether a tap plays
         * in-app or opens externally, and whether ads may show.
         */
        private boolean isShowPic;
        private final LayoutInflater mLayoutInflater;
        private final Context context;
        private ArrayList<CacheLiveModel> mCacheLiveData = new ArrayList<>();
        /**
         * Used only by the info button to fetch a video's description and channel.
         */
        private YoutubeApiUtils youtubeApiUtils;

        private ItemRecyclerViewAdapter(Context context, PlaylistItemListResponse playlistItem) {

            this.context = context;
            this.playlistItem = playlistItem;
            this.mLayoutInflater = LayoutInflater.from(this.context);
            this.isShowPic = NordeDexApiUtils.isShowPic(context);
            this.youtubeApiUtils = new YoutubeApiUtils(context);
        }

        private ItemRecyclerViewAdapter(Context context, ArrayList<CacheLiveModel> mCacheLiveData) {
            this.context = context;
            this.mLayoutInflater = LayoutInflater.from(this.context);
            this.isShowPic = NordeDexApiUtils.isShowPic(context);
            this.youtubeApiUtils = new YoutubeApiUtils(context);
            this.playlistItem = null;
            // Copies the entries into the adapter's own list, so items added to the caller's list
            // later do not show up here.
            this.mCacheLiveData.clear();
            this.mCacheLiveData.addAll(mCacheLiveData);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(mLayoutInflater.inflate(R.layout.fragment_live_recycled_view_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            try {
                // Starts empty, so a failed lookup leaves the card with a blank title.
                String videoTitle = "";

                if (playlistItem != null) {
                    videoTitle = playlistItem.getItems().get(position).getSnippet().getTitle();

                    try {
                        // keep only the part before the first separator bar
                        String[] videoTitleArr = videoTitle.split("\u2502");
                        if (videoTitleArr.length == 1) { // try the full-width bar
                            videoTitleArr = videoTitle.split("\uFF5C");
                        }

                        if (videoTitleArr.length == 1) { // try the ASCII bar
                            videoTitleArr = videoTitle.split("\\|");
                        }

                        // Example: "Morning News | Channel" splits on the ASCII bar into "Morning
                        // News " and " Channel", and the card shows "Morning News " with its
                        // trailing space. A title with no bar stays whole. A title that is only a
                        // bar splits to an empty array, the index throws, the inner catch runs and
                        // the full title is kept.
                        videoTitle = videoTitleArr[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // Guards against an empty cache. A position beyond the list throws inside the
                    // inner try and leaves the title empty.
                    if (mCacheLiveData.size() != 0) {
                        try {
                            videoTitle = mCacheLiveData.get(position).getTitle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                ((ItemViewHolder) holder).videoTitle.setText(videoTitle);

                // Stays empty when the cache has no entry, and the empty string is then parsed as
                // the image URI.
                String url = "";

                if (playlistItem != null) {
                    // Any missing thumbnail field throws here. The outer catch skips the image,
                    // but the title has already been set.
                    url = playlistItem.getItems().get(position).getSnippet().getThumbnails().getHigh().getUrl();
                } else {
                    if (mCacheLiveData.size() != 0) {
                        try {
                            url = mCacheLiveData.get(position).getImageUrl();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Thumbnails are requested only when isShowPic is on, so otherwise the placeholder
                // view is left alone.
                if (isShowPic) {
                    ((ItemViewHolder) holder).videoThumbnail.setImageURI(Uri.parse(url));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            ((ItemViewHolder) holder).liveInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is attached after the binding try block, so it is set even when
                    // binding failed. It uses the position captured at bind time.
                    String videoId = "";
                    try {
                        if (playlistItem != null) {
                            videoId = playlistItem.getItems().get(position).getSnippet().getResourceId().getVideoId();
                        } else {
                            if (mCacheLiveData.size() != 0) {
                                try {
                                    videoId = mCacheLiveData.get(position).getVideoId();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A one-element array, so the inner callbacks can read a flag that the cancel
                    // button sets. Once the user closes the dialog, a late detail response leaves
                    // it alone.
                    final boolean[] cancelDialog = {false};

                    final SweetAlertDialog pDialog = new SweetAlertDialog(context, 11);
                    pDialog.setTitleText(getString(R.string.program_description));
                    pDialog.setConfirmText(getString(R.string.open_youtube));
                    pDialog.setCancelText(getString(R.string.close));
                    pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            cancelDialog[0] = true;
                            sDialog.cancel();
                        }
                    });

                    // Copied into a variable that is never reassigned, because the confirm
                    // listener can only capture an effectively final local.
                    String finalVideoId = videoId;
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The ad shows whenever the stored count is an exact multiple of
                            // DISPLAY_AD_THR, and a count of zero counts as a multiple. It only
                            // shows with isShowPic on.
                            int touchVideoCount = sp.getInt(InterstitialAdUtils.TOUCH_VIDEO_COUNT, InterstitialAdUtils.TOUCH_AD_COUNT_DEFAULT_VALUE);
                            if (touchVideoCount % InterstitialAdUtils.DISPLAY_AD_THR == 0 && isShowPic) {
                                interstitialAdUtils.display();
                            }

                            // The pre-increment stores count + 1 under the same key the card tap
                            // uses, so both paths advance one shared ad cadence.
                            sp.edit().putInt(InterstitialAdUtils.TOUCH_VIDEO_COUNT, ++touchVideoCount).apply();
                            NordeDexApiUtils.openYoutube(getActivity(), finalVideoId);
                        }
                    });

                    // Shown before the request starts, so the dialog is visible until a callback
                    // fills in its text.
                    pDialog.show();

                    // Both callbacks go through the fragment's runOnUiThread helper, so they are
                    // dropped once the fragment has left its activity.
                    youtubeApiUtils.getVideoDetailInfo(videoId, new YTGetVideoInfoListener() {
                        @Override
                        public void onSuccess(final VideoListResponse videoListResponse) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Only the first returned item is used. An empty item list
                                        // throws, and the catch closes the dialog.
                                        String videoDescription = videoListResponse.getItems().get(0).getSnippet().getDescription();
                                        String videoOwner = videoListResponse.getItems().get(0).getSnippet().getChannelTitle();

                                        if (!cancelDialog[0]) {
                                            // The description comes first, followed by the
                                            // video_owner format string filled with the channel
                                            // title.
                                            String programDescription = videoDescription + String.format(getString(R.string.video_owner), videoOwner);
                                            pDialog.setProgramListAndHideProgress(programDescription);
                                        }
                                    } catch (Exception e) {
                                        Logs.d(CLASSNAME, "getVideoDetailInfo", e.toString());
                                        pDialog.cancel();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A failed request still fills the dialog and ends the
                                        // wait, showing an empty description and the owner line
                                        // with a blank name.
                                        String videoDescription = "";
                                        String videoOwner = "";

                                        if (!cancelDialog[0]) {
                                            String programDescription = videoDescription + String.format(getString(R.string.video_owner), videoOwner);
                                            pDialog.setProgramListAndHideProgress(programDescription);
                                        }
                                    } catch (Exception e) {
                                        Logs.d(CLASSNAME, "getVideoDetailInfo", e.toString());
                                        pDialog.cancel();
                                    }
                                }
                            });
                        }
                    });
                }
            });

        }

        @Override
        public int getItemCount() {
            // Returns the cache list's size when there is no playlist response or it reports a
            // size of zero. Otherwise it returns the number of playlist items.
            if (playlistItem == null || playlistItem.size() == 0) {
                return mCacheLiveData.size();
            } else {
                return playlistItem.getItems().size();
            }

        }

        /**
         * Finds the three views once per holder and attaches one card click listener, which reads
         * the position at click time.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView videoThumbnail;
            TextView videoTitle;
            Button liveInfo;

            ItemViewHolder(View itemView) {
                super(itemView);

                videoThumbnail = itemView.findViewById(R.id.video_thumbnail);
                videoTitle = itemView.findViewById(R.id.video_title);
                liveInfo = itemView.findViewById(R.id.btn_info_live);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Read when the click happens rather than at bind time, so a recycled
                        // holder resolves the item it currently shows.
                        int position = getAdapterPosition();

                        String videoId = "";
                        if (playlistItem != null) {
                            videoId = playlistItem.getItems().get(position).getSnippet().getResourceId().getVideoId();
                        } else {
                            if (mCacheLiveData.size() != 0) {
                                try {
                                    videoId = mCacheLiveData.get(position).getVideoId();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // With isShowPic on, the video plays in the in-app player. Otherwise it
                        // opens through NordeDexApiUtils.openYoutube.
                        if (isShowPic) {
                            // The chosen id is stored on a static TabHostActivity field for the
                            // player to read.
                            TabHostActivity.videoId = videoId;

                            // If an init listener exists and no player has been created yet, it
                            // triggers init. In every other case playback starts at once.
                            if (YoutubeInitUtils.initYoutubeListener != null && TabHostActivity.youTubePlayerV2 == null) {
                                YoutubeInitUtils.initYoutubeListener.onInit();
                            } else {
                                TabHostActivity.startPlayAndUpdateUI();
                            }
                        } else {
                            NordeDexApiUtils.openYoutube(getActivity(), videoId);
                        }

                        try {
                            // Declared final so the store prompt Runnable can capture it. That
                            // prompt receives the count from before this tap's increment.
                            final int touchVideoCount = sp.getInt(InterstitialAdUtils.TOUCH_VIDEO_COUNT, InterstitialAdUtils.TOUCH_AD_COUNT_DEFAULT_VALUE);
                            Logs.d(CLASSNAME, "touch video count", String.valueOf(touchVideoCount));

                            if (touchVideoCount % InterstitialAdUtils.DISPLAY_AD_THR == 0 && isShowPic) {
                                interstitialAdUtils.display();
                            }
                            // Same shared counter as the dialog's confirm button, incremented here
                            // by one per card tap.
                            sp.edit().putInt(InterstitialAdUtils.TOUCH_VIDEO_COUNT, touchVideoCount + 1).apply();

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NordeDexApiUtils.goStoreToGiveFiveStar(getContext(), touchVideoCount);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

        }
    }

}
