/*
 * Callback for item moves from ItemTouchHelperCallback.
 */
package com.ds.dsll.app.smart.move;

public interface OnItemPositionListener {
    void onItemSwap(int startPosition, int endPosition);
    void onItemMoved(int position);
}
