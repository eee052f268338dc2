/*
 * Carries one video's title, id, thumbnail URL and publish time as a plain mutable bean with one
 * getter and setter per field. No setter checks its argument, so every field stays null until its
 * setter runs and then holds whatever value was passed, null included.
 */
package com.nordedex.cloud.tv.info;

import com.google.api.client.util.DateTime;

public class EntProgramListInfo {
    private String videoTitle;
    private String videoId;
    private String thumbnailsUrl;
    private DateTime videoPublishedAt;

    public EntProgramListInfo() {
    }

    public void setVideoTitle(String title) {
        this.videoTitle = title;
    }

    public String getVideoTitle() {
        return this.videoTitle;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return this.videoId;
    }

    public void setThumbnailsUrl(String url) {
        this.thumbnailsUrl = url;
    }

    public String getThumbnailsUrl() {
        return this.thumbnailsUrl;
    }

    public void setVideoPublishedAt(DateTime dateTime) {
        this.videoPublishedAt = dateTime;
    }

    public DateTime getVideoPublishedAt() {
        return this.videoPublishedAt;
    }
}
