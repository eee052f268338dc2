/*
 * Starts one call of each kind on YoutubeApiUtils: playlist items, channel details, video details
 * and search. Each call goes to a server that was stopped beforehand. The test then checks that
 * all four report onFailed within 10 seconds and that none succeeds.
 */
package com.nordedex.cloud.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordedex.cloud.tv.interfaces.YTGetChannelInfoListener;
import com.nordedex.cloud.tv.interfaces.YTGetListListener;
import com.nordedex.cloud.tv.interfaces.YTGetVideoInfoListener;
import com.nordedex.cloud.tv.interfaces.YoutubeSearchListener;
import com.nordedex.cloud.tv.utils.YoutubeApiUtils;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.VideoListResponse;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class YoutubeApiUtilsTest extends AppTestSupport {

    @Test
    public void aRefusedCallOfEachKindEndsInOnFailed() throws Exception {
        // The server is stopped before the client is built, so every request is refused.
        server.stop(0);
        YoutubeApiUtils youtubeApiUtils = new YoutubeApiUtils(app());
        // The latch counts down once per call, four in all.
        CountDownLatch failed = new CountDownLatch(4);
        AtomicInteger succeeded = new AtomicInteger();

        youtubeApiUtils.playlistItemList(BIG_PLAYLIST, null, new YTGetListListener() {
            public void onSuccess(PlaylistItemListResponse response) {
                succeeded.incrementAndGet();
            }

            public void onFailed() {
                failed.countDown();
            }
        });
        youtubeApiUtils.getChannelDetailInfo(BIG_PLAYLIST, new YTGetChannelInfoListener() {
            public void onSuccess(PlaylistListResponse response) {
                succeeded.incrementAndGet();
            }

            public void onFailed() {
                failed.countDown();
            }
        });
        youtubeApiUtils.getVideoDetailInfo("drama-1", new YTGetVideoInfoListener() {
            public void onSuccess(VideoListResponse response) {
                succeeded.incrementAndGet();
            }

            public void onFailed() {
                failed.countDown();
            }
        });
        youtubeApiUtils.searchPlayList(null, "harbour", new YoutubeSearchListener() {
            public void onSuccess(SearchListResponse response) {
                succeeded.incrementAndGet();
            }

            public void onFailed() {
                failed.countDown();
            }
        });

        // The calls finish asynchronously, so the test waits on the latch. The success count is
        // checked only after all four failures have come in.
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        assertEquals(0, succeeded.get());
    }
}
