/*
 * Shows a paged list of the videos in one YouTube playlist, whose id arrives in the fragment
 * arguments, and lets each row start playback or open a detail dialog. onActivityCreated requests
 * the first page behind a progress dialog, and updateProgramListInfo turns each response into list
 * entries and stores the next page token, which loadMoreData reads when the endless scroll
 * listener asks for more. Request callbacks pass their UI work through runOnUiThread, which drops
 * it once the fragment has no activity. The inner adapter binds rows from the fragment's shared
 * list and the seen-video database, and taps advance a shared-preferences counter that decides
 * when an interstitial ad is shown.
 */
package com.nordedex.cloud.tv.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nordedex.cloud.tv.activity.HtmlActivity;
import com.nordedex.cloud.tv.activity.TabHostActivity;
import com.nordedex.cloud.tv.db.RecordVideoDB;
import com.nordedex.cloud.tv.info.EntProgramListInfo;
import com.nordedex.cloud.tv.interfaces.YTGetListListener;
import com.nordedex.cloud.tv.interfaces.YTGetVideoInfoListener;
import com.nordedex.cloud.tv.listener.EndlessRecyclerOnScrollListener;
import com.nordedex.cloud.tv.utils.NordeDexApiUtils;
import com.nordedex.cloud.tv.utils.InterstitialAdUtils;
import com.nordedex.cloud.tv.utils.Logs;
import com.nordedex.cloud.tv.utils.SweetAlertDialogUtils;
import com.nordedex.cloud.tv.utils.YoutubeApiUtils;
import com.nordedex.cloud.tv.utils.YoutubeInitUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.VideoListResponse;

import nordedex.cloud.tv.R;

import java.util.ArrayList;

public class EntProgramFragment extends Fragment {

    /**
     * Tag passed to every Logs.d call in this class, taken from the runtime class.
     */
    private String CLASSNAME = getClass().getSimpleName();

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<EntProgramListInfo> entProgramListInfoArrayList;
    private ItemRecyclerViewAdapter itemRecyclerViewAdapter;
    private YoutubeApiUtils youtubeApiUtils;
    /**
     * Overwritten by updateProgramListInfo after every response; while it is null (before the
     * first page arrives, or after the last page) loadMoreData sends no request.
     */
    private String nextPageToken;
    private Context context;
    private RecordVideoDB recordVideoDB;
    private String programId;
    /**
     * Set true in onCreate and false in onDestroy; being static, it is one flag shared by every
     * instance of this fragment.
     */
    public static boolean IS_WORKING_NOW;
    private InterstitialAdUtils interstitialAdUtils;
    private SharedPreferences sp;
    /**
     * Set when the interstitial ad is closed, then read and cleared by the next onResume.
     */
    private boolean adClose = false;

    public static EntProgramFragment newInstance(String programId) {
        EntProgramFragment fragment = new EntProgramFragment();
        Bundle args = new Bundle();
        // onCreate reads the id back under the same "program_id" key, so the two strings must
        // match.
        args.putString("program_id", programId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the views, dialogs and helpers built in later callbacks; onViewCreated and
        // onActivityCreated rely on it being set here first.
        this.context = context;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            programId = getArguments().getString("program_id");

        }
        IS_WORKING_NOW = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ent_program, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list and adapter are created before the first request is sent in onActivityCreated,
        // so its callback always has a list to fill; the adapter is attached to the view only once
        // that first page arrives.
        recyclerView = view.findViewById(R.id.ent_program_recycler_view);
        linearLayoutManager = new LinearLayoutManager(context);
        youtubeApiUtils = new YoutubeApiUtils(context);
        recordVideoDB = new RecordVideoDB(context);
        entProgramListInfoArrayList = new ArrayList<EntProgramListInfo>();
        itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(context);
        recyclerView.setLayoutManager(linearLayoutManager);

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logs.d(CLASSNAME,"onActivityCreated","programId: "+programId);
        // Same preferences file the ad helper uses; it holds the tap counter read by both click
        // paths in the adapter.
        sp = getActivity().getSharedPreferences(InterstitialAdUtils.AD_INFO, Context.MODE_PRIVATE);
        interstitialAdUtils = new InterstitialAdUtils(context, getActivity());

        interstitialAdUtils.setAdListener();
        // Only records that an ad was closed; onResume decides whether playback resumes.
        interstitialAdUtils.setAdCloseListener(new InterstitialAdUtils.InterstitialInAdListener() {
            @Override
            public void onInterstitialAdClosed() {
                adClose = true;
            }
        });
        // Progress dialog for the first page; both callbacks below cancel it, on success or
        // failure.
        final SweetAlertDialog sweetAlertDialog = SweetAlertDialogUtils.popup(
                context,
                SweetAlertDialog.PROGRESS_TYPE,
                getString(R.string.loading),
                null, null, null, false, false, null, null);

        // A null page token asks for the first page. The entries are added before setAdapter runs,
        // so the adapter's first layout already sees the whole first page.
        youtubeApiUtils.playlistItemList(programId, null, new YTGetListListener() {
            public void onSuccess(final PlaylistItemListResponse playlistItemListResponse) {

                entProgramListInfoArrayList.addAll(updateProgramListInfo(playlistItemListResponse));
                Logs.d(CLASSNAME,"onActivityCreated", String.valueOf(playlistItemListResponse.getItems().size()));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
                        // With no first page there is nothing to list, so handleNoDataResponse
                        // hands the playlist to a web page and leaves this screen.
                        handleNoDataResponse();
                    }
                });

            }
        });


        // Added without waiting for the first response; any load-more call before nextPageToken is
        // set does nothing.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                Logs.d(CLASSNAME,"onLoadMore","currentPage: "+currentPage);
                loadMoreData();
            }
        });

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

    /**
     * When a programId exists, opens HtmlActivity with the playlist's web address under the
     * "gift_url" key, then presses back on the hosting activity. The back press is posted 500 ms
     * later on the list view when one exists, otherwise it runs at once; the outer catch keeps any
     * exception thrown in the method body from reaching the failed callback.
     */
    private void handleNoDataResponse() {
        try {

            if(!TextUtils.isEmpty(programId)) {
                try {
                    Intent intent = new Intent();
                    Bundle data = new Bundle();
                    data.putString("gift_url", "http://www.youtube.com/playlist?list=" + programId);
                    intent.putExtras(data);
                    intent.setClass(getActivity(), HtmlActivity.class);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if(recyclerView != null) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 500);
            } else {
                getActivity().onBackPressed();
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call with a page token shows its own progress dialog and requests that page. The
     * response is converted in the callback, which also moves nextPageToken on, and only the merge
     * into the shared list and the adapter notification happen on the UI thread.
     */
    private void loadMoreData() {
            if (nextPageToken != null){
                final SweetAlertDialog sweetAlertDialog = SweetAlertDialogUtils.popup(
                        context,
                        SweetAlertDialog.PROGRESS_TYPE,
                        getString(R.string.loading),
                        null, null, null, false, false, null, null);

                youtubeApiUtils.playlistItemList(programId, nextPageToken, new YTGetListListener() {
                    @Override
                    public void onSuccess(PlaylistItemListResponse playlistItemListResponse) {
                        final ArrayList<EntProgramListInfo> moreEntProgramListInfoArrayList = updateProgramListInfo(playlistItemListResponse);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page joins the list on the UI thread, where the adapter
                                // reads it and is told of the change.
                                entProgramListInfoArrayList.addAll(moreEntProgramListInfoArrayList);
                                itemRecyclerViewAdapter.notifyDataSetChanged();

                                if (sweetAlertDialog != null) {
                                    sweetAlertDialog.cancel();
                                }
                            }
                        });
                    }

                    // A failed page only removes the dialog; nextPageToken is unchanged, so a
                    // later scroll can ask for the same page again.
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
     * Builds entries from one response without touching the shared list; the local list shadows
     * the field of the same name. An item that lacks any needed part, such as a snippet, high
     * thumbnail, resource id or content details, throws inside the try and is skipped, so a
     * response of 20 items with one such item yields 19 entries. As a side effect it stores the
     * response's next page token, which is null on the last page and so ends paging.
     */
    private ArrayList<EntProgramListInfo> updateProgramListInfo(PlaylistItemListResponse playlistItemListResponse) {
        ArrayList<EntProgramListInfo> entProgramListInfoArrayList = new ArrayList<EntProgramListInfo>();
        for (PlaylistItem playlistItem : playlistItemListResponse.getItems()) {
            try {
                EntProgramListInfo entProgramListInfo = new EntProgramListInfo();
                entProgramListInfo.setVideoTitle(playlistItem.getSnippet().getTitle());
                entProgramListInfo.setThumbnailsUrl( playlistItem.getSnippet().getThumbnails().getHigh().getUrl());
                entProgramListInfo.setVideoId(playlistItem.getSnippet().getResourceId().getVideoId());
                entProgramListInfo.setVideoPublishedAt(playlistItem.getContentDetails().getVideoPublishedAt());

                entProgramListInfoArrayList.add(entProgramListInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        nextPageToken = playlistItemListResponse.getNextPageToken();
        Logs.d(CLASSNAME,"updateProgramListInfo", "nextPageToken: "+nextPageToken);
        return entProgramListInfoArrayList;
    }

    /**
     * Reads the fragment's entry list at bind time, so a list change shows only after a notify
     * call. isShowPic is read once in the constructor and stays fixed for this adapter's life.
     */
    private class ItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater mLayoutInflater;
        private final Context context;

        private boolean isShowPic;
        private ItemRecyclerViewAdapter(Context context) {
            this.context = context;
            this.mLayoutInflater = LayoutInflater.from(context);
            this.isShowPic = NordeDexApiUtils.isShowPic(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(mLayoutInflater.inflate(R.layout.fragment_ent_program_recycled_view_item, parent, false));
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // Any exception while binding, such as a missing publish time, is caught and printed,
            // leaving that row partly filled rather than stopping the list.
            try {
                String videoTitle = entProgramListInfoArrayList.get(position).getVideoTitle();
                ((ItemViewHolder)holder).videoTitle.setText(videoTitle);

                final String thumbnailsUrl = entProgramListInfoArrayList.get(position).getThumbnailsUrl();
                // Thumbnails are loaded only when isShowPic is true.
                if(isShowPic) {
                    ((ItemViewHolder) holder).videoThumbnail.setImageURI(Uri.parse(thumbnailsUrl));
                }

                // Keeps the text before the first "T" of the publish time, the date part of an RFC
                // 3339 timestamp, and appends the localized update label.
                String videoPushTime =   entProgramListInfoArrayList.get(position).getVideoPublishedAt().toString().split("T")[0] + " "+ getString(R.string.update);
                ((ItemViewHolder) holder).videoPushTime.setText(videoPushTime);

                final String videoId = entProgramListInfoArrayList.get(position).getVideoId();
                // The seen marker is looked up in the database on every bind, so rows stay correct
                // as holders are recycled.
                if(recordVideoDB.isSeen(videoId)) {
                    ((ItemViewHolder) holder).videoRecord.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) holder).videoRecord.setVisibility(View.GONE);
                }

                ((ItemViewHolder) holder).infoBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // A one-element array gives the inner listeners a flag they can change; it
                        // is set when the user closes the dialog so a late detail response does
                        // not fill a dialog that is already gone.
                        final boolean[] cancelDialog = {false};
                        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, 11);
                        sweetAlertDialog.setTitleText(getString(R.string.program_description));

                        sweetAlertDialog.setConfirmText(getString(R.string.open_youtube));
                        sweetAlertDialog.setCancelText(getString(R.string.close));

                        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                cancelDialog[0] = true;
                                sDialog.cancel();
                            }
                        });

                        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Same counter and rule as a row tap: the ad is shown when the
                                // stored count divides evenly by DISPLAY_AD_THR and isShowPic is
                                // true, and the count goes up by one either way, so both paths
                                // move through one shared cycle.
                                int touchVideoCount = sp.getInt(InterstitialAdUtils.TOUCH_VIDEO_COUNT, InterstitialAdUtils.TOUCH_AD_COUNT_DEFAULT_VALUE);
                                if (touchVideoCount % InterstitialAdUtils.DISPLAY_AD_THR == 0 && isShowPic) {
                                    interstitialAdUtils.display();
                                }
                                sp.edit().putInt(InterstitialAdUtils.TOUCH_VIDEO_COUNT, ++touchVideoCount).apply();

                                NordeDexApiUtils.openYoutube(getActivity(), videoId);
                            }
                        });

                        sweetAlertDialog.show();

                        // Each info tap creates a new API helper and asks for this video's details
                        // while the dialog is already showing.
                        YoutubeApiUtils youtubeApiUtils = new YoutubeApiUtils(context);
                        youtubeApiUtils.getVideoDetailInfo(videoId, new YTGetVideoInfoListener() {
                            @Override
                            public void onSuccess(final VideoListResponse videoListResponse) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Only the first returned item is used; an empty
                                            // result makes get(0) throw, which the catch turns
                                            // into closing the dialog.
                                            String programDescription = videoListResponse.getItems().get(0).getSnippet().getDescription();
                                            String videoOwner = videoListResponse.getItems().get(0).getSnippet().getChannelTitle();

                                            if (!cancelDialog[0]) {
                                                // The channel title is formatted into the
                                                // video_owner string and appended to the
                                                // description.
                                                programDescription += String.format(getString(R.string.video_owner), videoOwner);
                                                sweetAlertDialog.setProgramListAndHideProgress(programDescription);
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
            // Returns 0 while there is no list.
            return entProgramListInfoArrayList == null? 0 : entProgramListInfoArrayList.size();
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView videoThumbnail;

            TextView videoRecord;

            TextView videoTitle;

            TextView videoPushTime;

            Button infoBtn;

            /**
             * Views are looked up once per holder. The click listener is also set once, so it
             * resolves the row through getAdapterPosition at tap time and acts on whatever row the
             * holder is bound to then.
             */
            ItemViewHolder(View itemView) {
                super(itemView);
                this.videoThumbnail = itemView.findViewById(R.id.video_thumbnail);
                this.videoRecord = itemView.findViewById(R.id.video_record);
                this.videoTitle = itemView.findViewById(R.id.video_title);
                this.videoPushTime = itemView.findViewById(R.id.video_push_time);
                this.infoBtn = itemView.findViewById(R.id.btn_info_ent);

                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        // A tap while the list is being refreshed has no row to play.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        String videoId = entProgramListInfoArrayList.get(position).getVideoId();
                        // The seen marker is shown and stored at once, so this row reflects it
                        // without a rebind.
                        videoRecord.setVisibility(View.VISIBLE);
                        recordVideoDB.insert(videoId);

                        // When isShowPic is true the video id goes into TabHostActivity's static
                        // fields for its in-app player: if no player exists and an init listener
                        // is registered, the listener starts the player, otherwise playback starts
                        // directly. When it is false the video opens through openYoutube.
                        if(isShowPic) {
                            TabHostActivity.videoId = videoId;

                            if (YoutubeInitUtils.initYoutubeListener != null && TabHostActivity.youTubePlayerV2 == null) {
                                YoutubeInitUtils.initYoutubeListener.onInit();
                            } else {
                                TabHostActivity.startPlayAndUpdateUI();
                            }
                        } else {
                            NordeDexApiUtils.openYoutube(getActivity(), videoId);
                        }

                        // Inside a try so a preferences failure or a missing activity does not end
                        // the tap handling with an exception.
                        try {
                            int touchVideoCount = sp.getInt(InterstitialAdUtils.TOUCH_VIDEO_COUNT, InterstitialAdUtils.TOUCH_AD_COUNT_DEFAULT_VALUE);
                            Logs.d(CLASSNAME, "touch video count", String.valueOf(touchVideoCount));
                            if (touchVideoCount % InterstitialAdUtils.DISPLAY_AD_THR == 0 && isShowPic) {
                                interstitialAdUtils.display();
                            }
                            sp.edit().putInt(InterstitialAdUtils.TOUCH_VIDEO_COUNT, touchVideoCount + 1).apply();

                            // The count read before the increment is handed to the rating prompt.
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

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts only when an interstitial closed since the last resume and the player
        // view exists; the flag is cleared on every resume, so an ordinary return does not restart
        // playback.
        if(TabHostActivity.youtubePlayerView != null && adClose) {
            TabHostActivity.startPlayAndUpdateUI();
        }
        adClose = false;
    }

    @Override
    public void onDestroyView() {
        // The database and ad helper are released with the view; both are built again when a new
        // view is created, in onViewCreated and onActivityCreated.
        super.onDestroyView();

        if(recordVideoDB != null) {
            recordVideoDB.close();
        }

        if(interstitialAdUtils != null) {
            interstitialAdUtils.destroy();
        }
    }


    @Override
    public void onDestroy() {
        // Cleared before the superclass call so the flag is false for the rest of the teardown.
        IS_WORKING_NOW = false;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Only calls the superclass; the stored context field keeps its value.
        super.onDetach();
    }


}
