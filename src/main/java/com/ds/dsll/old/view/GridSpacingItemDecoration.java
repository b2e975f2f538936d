package com.ds.dsll.old.view;

/**
 * Even spacing between the cells of a grid with spanCount columns. With includeEdge the outer
 * edges get the same spacing; without it only the gaps between cells do. The picture library's
 * decoration does exactly this.
 */
public class GridSpacingItemDecoration extends com.luck.picture.lib.decoration.GridSpacingItemDecoration {

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        super(spanCount, spacing, includeEdge);
    }
}
