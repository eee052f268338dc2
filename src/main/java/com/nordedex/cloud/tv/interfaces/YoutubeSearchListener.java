/*
 * Callback pair that receives a SearchListResponse on success; onFailed passes no error detail.
 */
package com.nordedex.cloud.tv.interfaces;

import com.google.api.services.youtube.model.SearchListResponse;

public interface YoutubeSearchListener {
    public void onSuccess(SearchListResponse searchListResponse);
    public void onFailed();
}
