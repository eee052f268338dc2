/*
 * Callback pair for a request answered with a PlaylistListResponse; onFailed carries no detail.
 */
package com.nordedex.cloud.tv.interfaces;

import com.google.api.services.youtube.model.PlaylistListResponse;

public interface YTGetChannelInfoListener {
    public void onSuccess(PlaylistListResponse channelListResponse);
    public void onFailed();
}
