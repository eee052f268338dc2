/*
 * Drives a search screen that looks up YouTube results for typed text and lists them with endless
 * paging. performSearch requests the first page with a null token, and loadMoreData requests later
 * pages with the stored nextPageToken. updateProgramListInfo turns each response into rows and
 * records the next token. The adapter reads searchListInfoArrayList, and every change to that list
 * happens inside runOnUiThread. Tapping a row records it as seen, plays it either through
 * TabHostActivity's static player or in the YouTube app, and bumps a shared-preferences tap
 * counter that decides when an interstitial ad is shown.
 */
package com.nordedex.cloud.tv.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nordedex.cloud.tv.activity.TabHostActivity;
import com.nordedex.cloud.tv.customview.IconCenterEditText;
import com.nordedex.cloud.tv.db.RecordVideoDB;
import com.nordedex.cloud.tv.info.EntProgramListInfo;
import com.nordedex.cloud.tv.interfaces.YTGetVideoInfoListener;
import com.nordedex.cloud.tv.interfaces.YoutubeSearchListener;
import com.nordedex.cloud.tv.listener.EndlessRecyclerOnScrollListener;
import com.nordedex.cloud.tv.utils.NordeDexApiUtils;
import com.nordedex.cloud.tv.utils.InterstitialAdUtils;
import com.nordedex.cloud.tv.utils.Logs;
import com.nordedex.cloud.tv.utils.NetworkUtils;
import com.nordedex.cloud.tv.utils.SweetAlertDialogUtils;
import com.nordedex.cloud.tv.utils.YoutubeApiUtils;
import com.nordedex.cloud.tv.utils.YoutubeInitUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import nordedex.cloud.tv.R;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    /**
     * Tag passed to every Logs.d call here; it holds the simple name of the runtime class.
     */
    private String CLASSNAME = getClass().getSimpleName();

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ItemRecyclerViewAdapter itemRecyclerViewAdapter;


    /**
     * Backing list for the adapter. A new search replaces its contents, while later pages append
     * to it.
     */
    private ArrayList<EntProgramListInfo> searchListInfoArrayList;
    /**
     * Overwritten by every response in updateProgramListInfo. A null value means there is no
     * further page, so loadMoreData sends no request.
     */
    private String nextPageToken;
    private YoutubeApiUtils youtubeApiUtils;


    private IconCenterEditText searchEditTxt;
    private ImageButton searchResult;

    /**
     * Created in onViewCreated and closed in onDestroyView. Rows use it to show the seen badge,
     * and row taps insert into it.
     */
    private RecordVideoDB recordVideoDB;
    private Context context;

    /**
     * Preferences file named by InterstitialAdUtils.AD_INFO. Its TOUCH_VIDEO_COUNT entry is one
     * counter shared by row taps and by the info dialog's confirm button.
     */
    private SharedPreferences sp;
    /**
     * Its close callback sets adClose, which onResume then uses and resets.
     */
    private InterstitialAdUtils interstitialAdUtils;

    // has already closed ad
    private boolean adClose = false;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for use by onViewCreated, the adapter and the dialogs, which all run after attach.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // toolBartitle is a static view on TabHostActivity, so this retitles the shared toolbar
        // whenever this view is created.
        TabHostActivity.toolBartitle.setText(getString(R.string.tab_host_search));

        recyclerView = view.findViewById(R.id.search_recycler_view);
        searchEditTxt = view.findViewById(R.id.search_edit_txt);
        searchResult = view.findViewById(R.id.search_result);

        linearLayoutManager = new LinearLayoutManager(context);
        youtubeApiUtils = new YoutubeApiUtils(context);
        recordVideoDB = new RecordVideoDB(context);
        // The adapter is built here but only attached on the first successful search, so the list
        // stays blank until then.
        searchListInfoArrayList = new ArrayList<EntProgramListInfo>();
        itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(context);

        recyclerView.setLayoutManager(linearLayoutManager);
        // Initialises Fresco before any SimpleDraweeView in the rows loads a thumbnail; this runs
        // on every view creation.
        Fresco.initialize(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run after onViewCreated, because the listeners below attach to views looked up
        // there.
        sp = getActivity().getSharedPreferences(InterstitialAdUtils.AD_INFO, Context.MODE_PRIVATE);
        interstitialAdUtils = new InterstitialAdUtils(context, getActivity());
        interstitialAdUtils.setAdListener();
        interstitialAdUtils.setAdCloseListener(new InterstitialAdUtils.InterstitialInAdListener() {
            @Override
            public void onInterstitialAdClosed() {
                adClose = true;
            }
        });

        // currentPage is only logged; what loads next is decided by nextPageToken, not by the page
        // number.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Triggered only when new data needs to be appended to the list
                // Add whatever code is needed to append new items to the bottom of the list
                Logs.d(CLASSNAME, "onLoadMore", "currentPage: " + currentPage);
                loadMoreData();
            }
        });


        searchEditTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action is consumed, and others fall through by
                // returning false. Unlike the button below, this path starts a search without a
                // connectivity check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Logs.d(CLASSNAME, "setOnEditorActionListener", "search result: " + searchEditTxt.getText().toString());
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        searchResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logs.d(CLASSNAME, "searchResult.setOnClickListener", "search result: " + searchEditTxt.getText().toString());

                // With no network, the user gets an error dialog and no request is sent.
                if (NetworkUtils.isNetworkConnected(context)) {
                    performSearch();
                } else {
                    SweetAlertDialogUtils.popupErrorDialogForNetworkDisconnect(context);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only on the first resume after an ad closes, because the flag is
        // cleared on every resume. Trace: the ad closes, the flag becomes true, the fragment
        // resumes and playback restarts, then the flag becomes false. It also requires that the
        // player view already exists.
        if (TabHostActivity.youtubePlayerView != null && adClose) {
            TabHostActivity.startPlayAndUpdateUI();
        }
        adClose = false;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Paired with creation in onViewCreated, so a recreated view opens a fresh database
        // helper.
        if (recordVideoDB != null) {
            recordVideoDB.close();
        }

        if (interstitialAdUtils != null) {
            interstitialAdUtils.destroy();
        }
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
     * Hides the keyboard and shows a progress dialog, then requests the first page with a null
     * token. The response is parsed in the callback, and the list is swapped on the UI thread. On
     * failure only the dialog is closed, so earlier results stay on screen.
     */
    private void performSearch() {
        hideKeyboard();
        final SweetAlertDialog sweetAlertDialog = SweetAlertDialogUtils.popup(context, SweetAlertDialog.PROGRESS_TYPE, getString(R.string.loading), null, null, null, false, false, null, null);
        youtubeApiUtils.searchPlayList(null, searchEditTxt.getText().toString(), new YoutubeSearchListener() {
            @Override
            public void onSuccess(SearchListResponse searchListResponse) {
                final ArrayList<EntProgramListInfo> result = updateProgramListInfo(searchListResponse);


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new search replaces the old results, on the UI thread, since this is
                        // the same list the adapter reads from.
                        searchListInfoArrayList.clear();
                        searchListInfoArrayList.addAll(result);
                        // Setting the adapter again makes the RecyclerView rebind every row from
                        // the replaced list contents. The first search is where the adapter is
                        // attached at all.
                        recyclerView.setAdapter(itemRecyclerViewAdapter);
                        sweetAlertDialog.cancel();
                    }
                });
            }

            @Override
            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sweetAlertDialog.cancel();
                    }
                });
            }
        });
    }

    /**
     * Posts a request callback's work to the UI thread. Once the fragment has left its activity
     * there is nothing left to update, and the work is dropped.
     */
    private void runOnUiThread(Runnable runnable) {
        // Null once the fragment is detached; the guard below relies on this.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    private void hideKeyboard() {
        // Check if a view has focus:
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Each SearchResult becomes one row. Any item whose snippet, high thumbnail or id chain throws
     * is printed and skipped, so ten items with one failing yield nine rows. As a side effect, it
     * stores the response's next-page token.
     */
    private ArrayList<EntProgramListInfo> updateProgramListInfo(SearchListResponse searchListResponse) {
        ArrayList<EntProgramListInfo> result = new ArrayList<EntProgramListInfo>();
        for (SearchResult item : searchListResponse.getItems()) {
            try {
                EntProgramListInfo entProgramListInfo = new EntProgramListInfo();
                entProgramListInfo.setVideoTitle(item.getSnippet().getTitle());
                entProgramListInfo.setThumbnailsUrl(item.getSnippet().getThumbnails().getHigh().getUrl());
                entProgramListInfo.setVideoId(item.getId().getVideoId());
                entProgramListInfo.setVideoPublishedAt(item.getSnippet().getPublishedAt());
                result.add(entProgramListInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every response overwrites the token, including the first page of a new search, so paging
        // always continues the latest query.
        nextPageToken = searchListResponse.getNextPageToken();
        Logs.d(CLASSNAME, "updateProgramListInfo", "nextPageToken: " + nextPageToken);
        return result;
    }

    private void loadMoreData() {
        // With no token there is no request and no progress dialog.
        if (nextPageToken != null) {
            final SweetAlertDialog sweetAlertDialog = SweetAlertDialogUtils.popup(context, SweetAlertDialog.PROGRESS_TYPE, getString(R.string.loading), null, null, null, false, false, null, null);

            // The query text is read from the field again rather than kept from the first search.
            youtubeApiUtils.searchPlayList(nextPageToken, searchEditTxt.getText().toString(), new YoutubeSearchListener() {
                @Override
                public void onSuccess(SearchListResponse searchListResponse) {
                    final ArrayList<EntProgramListInfo> entProgramListInfoArrayList = updateProgramListInfo(searchListResponse);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Later pages are appended, not replaced, so the endless scroll keeps
                            // all earlier rows. The list and the adapter change on the UI thread,
                            // while the callback may arrive on another thread.
                            searchListInfoArrayList.addAll(entProgramListInfoArrayList);
                            // Appending in place and then notifying keeps the scroll position,
                            // unlike the setAdapter call used for a new search.
                            itemRecyclerViewAdapter.notifyDataSetChanged();

                            if (sweetAlertDialog != null) {
                                sweetAlertDialog.cancel();
                            }
                        }
                    });

                }

                @Override
                public void onFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sweetAlertDialog != null) {
                                sweetAlertDialog.cancel();
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Binds rows straight from the fragment's searchListInfoArrayList. isShowPic is read once at
     * construction and decides thumbnail loading, in-app playback and whether ads may show.
     */
    private class ItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater mLayoutInflater;
        private final Context context;
        private boolean isShowPic;

        private ItemRecyclerViewAdapter(Context context) {
            this.context = context;
            this.mLayoutInflater = LayoutInflater.from(this.context);
            isShowPic = NordeDexApiUtils.isShowPic(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new ItemViewHolder(
                    mLayoutInflater.inflate(R.layout.fragment_ent_program_recycled_view_item,
                            parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // If any step of binding a row throws, the exception is printed and the row keeps
            // whatever had already been set on the holder.
            try {
                String videoTitle = searchListInfoArrayList.get(position).getVideoTitle();
                ((ItemViewHolder) holder).videoTitle.setText(videoTitle);

                String url = searchListInfoArrayList.get(position).getThumbnailsUrl();

                if (isShowPic) {
                    ((ItemViewHolder) holder).videoThumbnail.setImageURI(Uri.parse(url));
                }
                String updateTime = searchListInfoArrayList.get(position).getVideoPublishedAt().toString();
                // publishedAt renders as an RFC 3339 string, so the text before the first "T" is
                // the calendar date. The update label is then appended after a space.
                updateTime = updateTime.split("T")[0] + " " + getString(R.string.update);
                ((ItemViewHolder) holder).videoPushTime.setText(updateTime);

                String videoId = searchListInfoArrayList.get(position).getVideoId();

                /*
                 * Person has already watch.
                 */
                boolean isRecordVideo = recordVideoDB.isSeen(videoId);
                // Both branches are needed because holders are recycled; without the GONE branch,
                // a reused holder would keep a previous row's seen badge.
                if (isRecordVideo) {
                    ((ItemViewHolder) holder).videoRecord.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) holder).videoRecord.setVisibility(View.GONE);
                }


                /*
                Want to know program list information
                 */
                ((ItemViewHolder) holder).infoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View e) {
                        // A one-element array lets the anonymous callbacks share a mutable flag.
                        // Close sets it, and a late detail response then leaves the closed dialog
                        // untouched.
                        final boolean[] isForceCancel = {false};
                        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, 11);
                        /**
                         * Retrieve video info
                         */
                        sweetAlertDialog.setTitleText(getString(R.string.program_description));
                        // Confirm opens the video in the YouTube app; close only dismisses.
                        sweetAlertDialog.setConfirmText(getString(R.string.open_youtube));
                        sweetAlertDialog.setCancelText(getString(R.string.close));

                        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                isForceCancel[0] = true;
                                sDialog.cancel();
                            }
                        });

                        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Uses the same counter rule as a row tap. A stored count k shows
                                // the ad when k % DISPLAY_AD_THR is 0 and pictures are enabled.
                                // k+1 is then saved, so the next tap moves off the multiple.
                                int adCount = sp.getInt(InterstitialAdUtils.TOUCH_VIDEO_COUNT, InterstitialAdUtils.TOUCH_AD_COUNT_DEFAULT_VALUE);
                                if ((adCount % InterstitialAdUtils.DISPLAY_AD_THR == 0) && isShowPic) {
                                    interstitialAdUtils.display();
                                }

                                sp.edit().putInt(InterstitialAdUtils.TOUCH_VIDEO_COUNT, ++adCount).apply();
                                // The info dialog itself is not dismissed by confirm.
                                NordeDexApiUtils.openYoutube(getActivity(), videoId);
                            }
                        });

                        // Shown before the detail request, so the user sees the dialog while the
                        // description loads.
                        sweetAlertDialog.show();
                        /**
                         * Get data from API.
                         */
                        YoutubeApiUtils youtubeApiUtils = new YoutubeApiUtils(context);
                        youtubeApiUtils.getVideoDetailInfo(videoId, new YTGetVideoInfoListener() {
                            @Override
                            public void onSuccess(final VideoListResponse videoListResponse) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // An empty item list makes get(0) throw, and the catch
                                            // below closes the dialog.
                                            String description = videoListResponse.getItems().get(0).getSnippet().getDescription();
                                            String channelTitle = videoListResponse.getItems().get(0).getSnippet().getChannelTitle();

                                            if (!isForceCancel[0]) {
                                                // The channel line is added only when the dialog has
                                                // not been closed by the user.
                                                description += String.format(getString(R.string.video_owner), channelTitle);
                                                sweetAlertDialog.setProgramListAndHideProgress(description);
                                            }
                                        } catch (Exception e) {
                                            Logs.d(CLASSNAME, "getVideoDetailInfo", e.toString());
                                            sweetAlertDialog.cancel();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sweetAlertDialog.cancel();
                                    }
                                });
                            }
                        });

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            // Returns 0 before the list exists.
            return searchListInfoArrayList == null ? 0 : searchListInfoArrayList.size();
        }

        /**
         * Caches a row's views and handles taps on the whole row; the info button's listener is
         * set during binding instead.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView videoThumbnail;
            TextView videoTitle;
            TextView videoRecord;
            TextView videoPushTime;
            Button infoBtn;

            ItemViewHolder(View view) {
                super(view);
                videoThumbnail = view.findViewById(R.id.video_thumbnail);
                videoRecord = view.findViewById(R.id.video_record);
                videoTitle = view.findViewById(R.id.video_title);
                videoPushTime = view.findViewById(R.id.video_push_time);
                infoBtn = view.findViewById(R.id.btn_info_ent);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Positions are read at tap time, not captured at bind time, so taps
                        // follow the row's current place after paging.
                        final int position = getAdapterPosition();
                        // A tap while the list is being refreshed has no row to play.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        final String videoId = searchListInfoArrayList.get(position).getVideoId();
                        // The badge is shown at once, and the database insert makes later binds of
                        // this video show it too.
                        videoRecord.setVisibility(View.VISIBLE);
                        recordVideoDB.insert(videoId);
                        if (isShowPic) {
                            // The id is stored on TabHostActivity before either branch runs, so
                            // initialisation and direct playback both see the tapped video.
                            TabHostActivity.videoId = videoId;
                            // When an init listener exists and no player view has been created
                            // yet, initialisation is requested; otherwise playback starts on the
                            // existing player.
                            if (YoutubeInitUtils.initYoutubeListener != null && TabHostActivity.youtubePlayerView == null) {
                                YoutubeInitUtils.initYoutubeListener.onInit();
                            } else {
                                TabHostActivity.startPlayAndUpdateUI();
                            }
                        } else {
                            NordeDexApiUtils.openYoutube(getActivity(), videoId);
                        }

                        // Any failure in the counter or rating step, such as a missing activity,
                        // is printed and does not undo the playback already started.
                        try {
                            final int touchVideoCount = sp.getInt(InterstitialAdUtils.TOUCH_VIDEO_COUNT, InterstitialAdUtils.TOUCH_AD_COUNT_DEFAULT_VALUE);
                            Logs.d(CLASSNAME, "touch video count", String.valueOf(touchVideoCount));
                            // judge times
                            if ((touchVideoCount % InterstitialAdUtils.DISPLAY_AD_THR == 0) && isShowPic) {
                                interstitialAdUtils.display();
                            }

                            // The rating prompt receives the count from before this increment.
                            sp.edit().putInt(InterstitialAdUtils.TOUCH_VIDEO_COUNT, touchVideoCount + 1).apply();
                            // Click handlers already run on the UI thread, so this runs the prompt
                            // right away rather than deferring it.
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
