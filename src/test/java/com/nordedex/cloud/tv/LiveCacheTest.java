/*
 * Checks how YouTubeListItemInfo stores and returns the cached live list. A stored playlist
 * response comes back as CacheLiveModel entries, with titles cut at the first separator. When
 * nothing is stored, a bundled list is read. Local data added as JSON replaces that bundled list.
 */
package com.nordedex.cloud.tv;

import static org.junit.Assert.assertEquals;

import com.nordedex.cloud.tv.info.CacheLiveModel;
import com.nordedex.cloud.tv.info.YouTubeListItemInfo;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class LiveCacheTest extends AppTestSupport {

    private static PlaylistItem item(String title, String videoId) {
        return new PlaylistItem().setSnippet(new PlaylistItemSnippet().setTitle(title)
                .setThumbnails(new ThumbnailDetails().setHigh(new Thumbnail().setUrl("http://t/" + videoId)))
                .setResourceId(new ResourceId().setVideoId(videoId)));
    }

    @Test
    public void aPlaylistIsCachedWithTitlesCutAndItemsWithoutSnippetLeftOut() {
        // The separators tried are a box-drawing bar, a fullwidth bar and an ASCII bar. The second
        // item has no snippet.
        YouTubeListItemInfo.setLivePlaylistItem(app(), new PlaylistItemListResponse().setItems(Arrays.asList(
                item("One \u2502 a", "v1"), new PlaylistItem(), item("Three \uFF5C c", "v3"), item("Four | d", "v4"))));

        List<CacheLiveModel> cached = YouTubeListItemInfo.getCacheLiveData(app());
        // Four items minus the one without a snippet leaves 3. Each title keeps the space before
        // its separator, so "One │ a" becomes "One ".
        assertEquals(3, cached.size());
        assertEquals("One ", cached.get(0).getTitle());
        assertEquals("Three ", cached.get(1).getTitle());
        assertEquals("v3", cached.get(1).getVideoId());
        assertEquals("http://t/v3", cached.get(1).getImageUrl());
        assertEquals("Four ", cached.get(2).getTitle());
    }

    @Test
    public void theBundledListIsReadUntilLocalDataIsAdded() {
        // Before anything is stored, the bundled list is read, with 3 entries.
        List<CacheLiveModel> bundled = YouTubeListItemInfo.getCacheLiveData(app());
        assertEquals(3, bundled.size());
        assertEquals("News 24 ", bundled.get(0).getTitle());

        YouTubeListItemInfo.addLocalData(app(), "[{\"title\":\"Local\",\"imageUrl\":\"http://t/l\",\"videoId\":\"l1\"}]");
        // An empty string added after valid data leaves the earlier local list in place.
        YouTubeListItemInfo.addLocalData(app(), "");
        List<CacheLiveModel> local = YouTubeListItemInfo.getCacheLiveData(app());
        assertEquals(1, local.size());
        assertEquals("l1", local.get(0).getVideoId());
    }
}
