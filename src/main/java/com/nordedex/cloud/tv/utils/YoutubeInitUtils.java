/*
 * Holds one global static slot for a no-argument onInit callback.
 */
package com.nordedex.cloud.tv.utils;

public class YoutubeInitUtils {

    public static InitYoutubeListener initYoutubeListener;

    public interface InitYoutubeListener{
        void onInit();
    }
}
