/*
 * Item decoration that gives every item the same left and right offsets, read from a map on each
 * layout pass.
 */
package com.nordedex.cloud.tv.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * Spaces each item by the pixel values given under "left_decoration" and "right_decoration".
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The map is kept, not copied, and read on every call, so later changes by the caller apply
     * from the next layout.
     */
    private final HashMap<String, Integer> spaceMap;

    public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> spaceMap) {
        this.spaceMap = spaceMap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A missing key leaves that side at the value RecyclerView passed in, which is zero.
        if (spaceMap.get("left_decoration") != null) {
            outRect.left = spaceMap.get("left_decoration");
        }
        if (spaceMap.get("right_decoration") != null) {
            outRect.right = spaceMap.get("right_decoration");
        }
    }
}
