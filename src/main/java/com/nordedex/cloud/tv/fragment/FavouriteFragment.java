/*
 * Shows the favourites stored in FavouriteDB as a list, where each row has a star button that adds
 * or removes that entry from the database. Tapping a row opens EntProgramFragment for the entry's
 * id, but only when the network is connected. onAttach keeps the context. onViewCreated opens the
 * database and finds the views. onActivityCreated reads the favourites once and gives them to the
 * adapter. onDestroyView closes the database. The adapter's bind and click code queries and writes
 * through the fragment's favouriteDB, so it depends on the database being open.
 */
package com.nordedex.cloud.tv.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.cloud.tv.activity.TabHostActivity;
import com.nordedex.cloud.tv.db.FavouriteDB;
import com.nordedex.cloud.tv.info.FavouriteInfo;
import com.nordedex.cloud.tv.utils.NordeDexApiUtils;
import com.nordedex.cloud.tv.utils.Logs;
import com.nordedex.cloud.tv.utils.NetworkUtils;
import com.nordedex.cloud.tv.utils.SweetAlertDialogUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import nordedex.cloud.tv.R;

import java.util.ArrayList;

public class FavouriteFragment extends Fragment {
    /**
     * Assigned in onViewCreated and closed in onDestroyView, so each new view opens its own
     * instance.
     */
    private FavouriteDB favouriteDB;
    private RecyclerView recyclerView;
    private ItemRecyclerViewAdapter itemRecyclerViewAdapter;
    /**
     * Kept from onAttach and used to open the database, build the adapter and check the network.
     */
    private Context context;
    /**
     * Placeholder that is visible only when the database holds no favourites.
     */
    ImageView tvBackground;

    public FavouriteFragment() {
    }

    public static FavouriteFragment newInstance() {
        return new FavouriteFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // toolBartitle is a static view on TabHostActivity, and the title is set again each time
        // this view is created.
        TabHostActivity.toolBartitle.setText(getString(R.string.tab_host_favourite));
        recyclerView = view.findViewById(R.id.ent_recycler_view);
        favouriteDB = new FavouriteDB(context);
        tvBackground = view.findViewById(R.id.tv_background);
        Fresco.initialize(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For example, zero stored favourites makes the placeholder VISIBLE, while one or more
        // hides it with GONE.
        tvBackground.setVisibility(favouriteDB.getFavouriteData().size() <= 0 ? View.VISIBLE : View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the rows as read at this moment. Later star taps change the database
        // but not this list, so a row that is unfavourited stays on screen with the unchecked icon
        // until the view is rebuilt.
        itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(context, favouriteDB.getFavouriteData());
        recyclerView.setAdapter(itemRecyclerViewAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // favouriteDB is only assigned in onViewCreated, so this check skips closing when that
        // never ran.
        if (favouriteDB != null) {
            favouriteDB.close();
        }
    }


    /**
     * Inner class, so it can reach the fragment's favouriteDB and fragment manager.
     */
    private class ItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater mLayoutInflater;
        private final Context context;
        private ArrayList<FavouriteInfo> favouriteInfoArrayList;
        private boolean isShowPic;

        private ItemRecyclerViewAdapter(Context context, ArrayList<FavouriteInfo> allDataList) {
            this.context = context;
            mLayoutInflater = LayoutInflater.from(context);
            this.favouriteInfoArrayList = allDataList;
            // Read once here, so a change to the picture setting only applies when a new adapter
            // is built.
            isShowPic = NordeDexApiUtils.isShowPic(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ItemViewHolder(mLayoutInflater.inflate(R.layout.fragment_ent_recycled_view_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                final String videoName = favouriteInfoArrayList.get(position).getName();
                ((ItemViewHolder) holder).videoTitle.setText(videoName);
                final String videoThumbnailsUrl = favouriteInfoArrayList.get(position).getPicUrl();
                if (isShowPic) {
                    ((ItemViewHolder) holder).videoThumbnail.setImageURI(Uri.parse(videoThumbnailsUrl));
                }

                final String videoId = favouriteInfoArrayList.get(position).getId();
                // The icon follows the database rather than list membership, because the list can
                // be out of date after toggles.
                if (favouriteDB.isMyFavourite(videoId)) {
                    ((ItemViewHolder) holder).favBtn.setBackgroundResource(R.drawable.icon_favourite_check);
                } else {
                    ((ItemViewHolder) holder).favBtn.setBackgroundResource(R.drawable.icon_favourite_uncheck);
                }

                ((ItemViewHolder) holder).favBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logs.d("ItemRecyclerViewAdapter", "onBindViewHolder", videoId);
                        // The database is queried again at click time, so repeated taps alternate
                        // between delete and insert. A re-insert restores the name and picture URL
                        // captured at bind time.
                        if (favouriteDB.isMyFavourite(videoId)) {
                            ((ItemViewHolder) holder).favBtn.setBackgroundResource(R.drawable.icon_favourite_uncheck);
                            favouriteDB.delete(videoId);
                        } else {
                            ((ItemViewHolder) holder).favBtn.setBackgroundResource(R.drawable.icon_favourite_check);
                            favouriteDB.insert(videoId, videoName, videoThumbnailsUrl);
                        }
                    }
                });

            } catch (Exception e) {
                // Any failure while binding is printed, and the row keeps whatever it showed
                // before.
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return favouriteInfoArrayList == null ? 0 : favouriteInfoArrayList.size();
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView videoThumbnail;
            TextView videoTitle;
            Button favBtn;

            ItemViewHolder(View view) {
                super(view);
                videoThumbnail = view.findViewById(R.id.video_thumbnail);
                videoTitle = view.findViewById(R.id.video_title);
                favBtn = view.findViewById(R.id.btn_fav);
                // Set once per holder, so the position is looked up at click time instead of being
                // captured at bind time.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isNetworkConnected(context)) {
                            // If the holder is no longer bound, this is NO_POSITION (-1), and the
                            // list lookup below throws into the catch.
                            int position = getAdapterPosition();
                            try {
                                EntProgramFragment fragment = EntProgramFragment.newInstance(favouriteInfoArrayList.get(position).getId());
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.replace(R.id.real_tab_content, fragment);
                                // Adding to the back stack lets Back return here. Popping it
                                // recreates this fragment's view, which reloads the list from the
                                // database.
                                transaction.addToBackStack(fragment.getClass().getName());
                                transaction.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Without a connection, only an error dialog is shown and no
                            // navigation happens.
                            SweetAlertDialogUtils.popupErrorDialogForNetworkDisconnect(context);
                        }
                    }
                });
            }
        }
    }
}
