/*
 * Callback pair that receives a VideoListResponse on success; onFailed passes no error detail.
 */
package com.nordedex.cloud.tv.interfaces;

import com.google.api.services.youtube.model.VideoListResponse;

public interface YTGetVideoInfoListener {
    public void onSuccess(VideoListResponse videoListResponse);
    public void onFailed();
}
