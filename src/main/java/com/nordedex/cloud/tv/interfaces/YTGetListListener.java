/*
 * Callback pair that receives a PlaylistItemListResponse on success and nothing on failure.
 */
package com.nordedex.cloud.tv.interfaces;

import com.google.api.services.youtube.model.PlaylistItemListResponse;

public interface YTGetListListener {
    public void onSuccess(PlaylistItemListResponse playlistItemListResponse);

    public void onFailed();
}
