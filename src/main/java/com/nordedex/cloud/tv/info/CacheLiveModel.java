/*
 * Plain holder of one channel's title, picture address and video id, each with a getter and a
 * setter and no checks.
 */
package com.nordedex.cloud.tv.info;

/**
 * One cached live channel, as read back from the live-data cache.
 */
public class CacheLiveModel {
    /**
     * The field names match the keys of each live_data entry in the start-up info.
     */
    private String title;
    private String imageUrl;
    private String videoId;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return this.videoId;
    }
}
