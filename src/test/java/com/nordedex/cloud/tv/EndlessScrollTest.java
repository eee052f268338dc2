/*
 * Checks the endless-scroll listener's paging by faking its inputs: the overrides report an item
 * count, a first visible position and a shown-row count that the test sets by hand. With 50 items
 * and 10 shown, nothing is asked at position 0. At position 40 the view reaches the end and page 2
 * is asked. A repeat scroll with the count unchanged asks nothing. After the count grows to 100
 * and position 90 is reached, page 3 is asked.
 */
package com.nordedex.cloud.tv;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.cloud.tv.listener.EndlessRecyclerOnScrollListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EndlessScrollTest extends AppTestSupport {

    @Test
    public void noFurtherPageIsAskedWhileTheLastLoadAddedNothing() {
        // One-element arrays let the anonymous overrides see values the test changes later.
        int[] itemCount = {50};
        int[] firstVisible = {0};
        int[] shownRows = {0};
        LinearLayoutManager manager = new LinearLayoutManager(app()) {
            @Override
            public int getItemCount() {
                return itemCount[0];
            }

            @Override
            public int findFirstVisibleItemPosition() {
                return firstVisible[0];
            }
        };
        RecyclerView view = new RecyclerView(app()) {
            @Override
            public int getChildCount() {
                return shownRows[0];
            }
        };
        view.setLayoutManager(manager);
        shownRows[0] = 10;
        List<Integer> pages = new ArrayList<>();
        EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage) {
                pages.add(currentPage);
            }
        };

        listener.onScrolled(view, 0, 10);
        assertEquals(List.of(), pages);
        firstVisible[0] = 40;
        listener.onScrolled(view, 0, 10);
        assertEquals(List.of(2), pages);
        // The item count is still 50, so the last load added nothing and no page 3 is asked.
        listener.onScrolled(view, 0, 10);
        assertEquals(List.of(2), pages);

        // Fifty more items, as if page 2 had arrived.
        itemCount[0] = 100;
        firstVisible[0] = 90;
        listener.onScrolled(view, 0, 10);
        assertEquals(List.of(2, 3), pages);
    }
}
