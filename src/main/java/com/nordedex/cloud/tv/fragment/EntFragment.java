/*
 * Shows the entertainment list in a one-column grid, where each row has a title, an optional
 * thumbnail and a favourite toggle. The list comes from a static in-memory cache in
 * YouTubeListItemInfo, or from the ent_data table when that cache is null, and that read then
 * fills the cache. A FavouriteDB is opened in onViewCreated and closed in onDestroyView. It serves
 * both each row's starting favourite icon and the toggle clicks. Tapping a row while the network
 * is up opens an EntProgramFragment for that entry's id, and with no network it shows an error
 * dialog.
 */
package com.nordedex.cloud.tv.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.cloud.tv.activity.TabHostActivity;
import com.nordedex.cloud.tv.db.EntListDB;
import com.nordedex.cloud.tv.db.FavouriteDB;
import com.nordedex.cloud.tv.info.EntListInfo;
import com.nordedex.cloud.tv.info.YouTubeListItemInfo;
import com.nordedex.cloud.tv.utils.NordeDexApiUtils;
import com.nordedex.cloud.tv.utils.Logs;
import com.nordedex.cloud.tv.utils.NetworkUtils;
import com.nordedex.cloud.tv.utils.SweetAlertDialogUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import nordedex.cloud.tv.R;

import java.util.ArrayList;

public class EntFragment extends Fragment {
    private String CLASSNAME = getClass().getSimpleName();
    private RecyclerView recyclerView;
    private ItemRecyclerViewAdapter itemRecyclerViewAdapter;
    private FavouriteDB favouriteDB;
    /**
     * Saved in onAttach because the DB classes, Fresco and the adapter all need a Context after
     * the view is created.
     */
    private Context context;

    public static EntFragment newInstance() {
        return new EntFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_ent, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // toolBartitle is a static view on the activity. Setting it here renames the toolbar each
        // time this view is created, including when the user comes back from the back stack.
        TabHostActivity.toolBartitle.setText(getString(R.string.tab_host_ent));
        recyclerView = view.findViewById(R.id.ent_recycler_view);
        // A new instance is opened on every view creation, and onDestroyView closes it, so
        // DBHelper's open count stays balanced across back-stack trips.
        favouriteDB = new FavouriteDB(context);

        // Fresco has to be initialised before the SimpleDraweeView thumbnails in the rows load
        // their images.
        Fresco.initialize(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A span count of 1 makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));

        ArrayList<EntListInfo> entInfoArrayList = YouTubeListItemInfo.getYoutubeEntArrayList();
        // If the cache is already set, the database is skipped entirely. The first time through,
        // the cache is null, so the list is read from ent_data and stored. An empty table still
        // stores a non-null empty list, so later visits use the cache.
        if (entInfoArrayList != null) {
            itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(context, entInfoArrayList);
            recyclerView.setAdapter(itemRecyclerViewAdapter);
        } else {
            EntListDB entListDB = new EntListDB(context);
            ArrayList<EntListInfo> arrayList = entListDB.getEntListData();
            // Closed straight after the read to release its count. The FavouriteDB opened in
            // onViewCreated still holds a count, so the shared connection stays open.
            entListDB.close();

            itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(context, arrayList);
            recyclerView.setAdapter(itemRecyclerViewAdapter);

            YouTubeListItemInfo.setYoutubeEntArrayList(arrayList);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The null check covers the case where onViewCreated never ran, so no FavouriteDB was
        // opened.
        if (favouriteDB != null) {
            favouriteDB.close();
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

    private class ItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<EntListInfo> entInfoArrayList;
        /**
         * Read once in the constructor, so a change to the picture setting only takes effect when
         * a new adapter is built.
         */
        private boolean isShowPic;
        private final Context context;
        private final LayoutInflater mLayoutInflater;

        private ItemRecyclerViewAdapter(Context context, ArrayList<EntListInfo> entInfoArrayList) {
            this.context = context;
            this.entInfoArrayList = entInfoArrayList;

            mLayoutInflater = LayoutInflater.from(context);
            isShowPic = NordeDexApiUtils.isShowPic(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.fragment_ent_recycled_view_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                final String videoName = entInfoArrayList.get(position).getName();
                ((ItemViewHolder) holder).videoTitle.setText(videoName);

                final String videoThumbnailsUrl = entInfoArrayList.get(position).getPicUrl();
                if (isShowPic) {
                    ((ItemViewHolder) holder).videoThumbnail.setImageURI(Uri.parse(videoThumbnailsUrl));
                }

                // The icon is set from the database on every bind, not from holder state, because
                // holders are reused for different positions.
                final String videoId = entInfoArrayList.get(position).getId();
                if (favouriteDB.isMyFavourite(videoId)) {
                    ((ItemViewHolder) holder).favBtn.setBackgroundResource(R.drawable.icon_favourite_check);
                } else {
                    ((ItemViewHolder) holder).favBtn.setBackgroundResource(R.drawable.icon_favourite_uncheck);
                }

                ((ItemViewHolder) holder).favBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logs.d("ItemRecyclerViewAdapter", "onBindViewHolder", videoId);

                        // The database is checked again at click time instead of trusting the
                        // icon. If the id is stored, the row is deleted and the icon unchecked.
                        // Otherwise, the id is inserted with the name and URL captured at bind
                        // time and the icon checked.
                        if (favouriteDB.isMyFavourite(videoId)) {
                            ((ItemViewHolder) holder).favBtn.setBackgroundResource(R.drawable.icon_favourite_uncheck);
                            favouriteDB.delete(videoId);
                        } else {
                            ((ItemViewHolder) holder).favBtn.setBackgroundResource(R.drawable.icon_favourite_check);
                            favouriteDB.insert(videoId, videoName, videoThumbnailsUrl);
                        }
                    }
                });

                ((ItemViewHolder) holder).infoBtn.setVisibility(View.GONE);
            } catch (Exception exception) {
                // Any exception while binding is printed, and that row is left partly filled.
                exception.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows, not a crash.
            return entInfoArrayList == null ? 0 : entInfoArrayList.size();
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView videoThumbnail;
            TextView videoTitle;
            Button infoBtn, favBtn;

            ItemViewHolder(View view) {
                super(view);

                videoThumbnail = view.findViewById(R.id.video_thumbnail);
                videoTitle = view.findViewById(R.id.video_title);
                infoBtn = view.findViewById(R.id.btn_info_ent);
                favBtn = view.findViewById(R.id.btn_fav);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (NetworkUtils.isNetworkConnected(context)) {
                            // The position is read at click time so the id matches the row that is
                            // bound now, not the one bound when the holder was created. If it is
                            // -1 during a layout change, the get below throws, and the exception
                            // is caught and printed.
                            int adapterPosition = getAdapterPosition();
                            EntProgramFragment entProgramFragment;
                            FragmentTransaction fragmentTransaction;

                            try {
                                entProgramFragment = EntProgramFragment.newInstance(entInfoArrayList.get(adapterPosition).getId());
                                // replace swaps this fragment out of real_tab_content, and
                                // addToBackStack lets Back return to it. Coming back recreates the
                                // view, which opens a new FavouriteDB and sets the toolbar title
                                // again.
                                fragmentTransaction = getFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.real_tab_content, entProgramFragment);
                                fragmentTransaction.addToBackStack(entProgramFragment.getClass().getName());
                                fragmentTransaction.commit();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            SweetAlertDialogUtils.popupErrorDialogForNetworkDisconnect(context);
                        }
                    }
                });
            }
        }
    }
}
