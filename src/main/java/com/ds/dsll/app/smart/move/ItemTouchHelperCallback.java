/*
 * Lets a RecyclerView's items be reordered by long-press dragging and forwards each move to an
 * OnItemPositionListener. getMovementFlags allows dragging in four directions in a grid and only
 * vertically in other layouts, with no swipe directions. When a drag starts, the device vibrates
 * briefly. Each time the dragged item passes over another, onMove reports both layout positions
 * through onItemSwap. ItemTouchHelper does not reorder data itself, so any reordering has to
 * happen in that listener.
 */
package com.ds.dsll.app.smart.move;

import android.content.Context;
import android.os.Vibrator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * Receives the two positions from onMove and the position from onSwiped.
     */
    public final OnItemPositionListener mItemPositionListener;
    /**
     * Used only to look up the vibrator service when a gesture starts.
     */
    public final Context mContext;

    public ItemTouchHelperCallback(OnItemPositionListener itemPositionListener, Context context) {
        mItemPositionListener = itemPositionListener;
        mContext = context;
    }

    @Override
    public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, final int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Any non-idle state means a drag or swipe has just begun; on release the state is
        // reported as idle, so the vibration happens once per gesture start.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            //获取系统震动服务
            Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            //震动50毫秒
            vib.vibrate(50);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Returning true lets a long press on any item start a drag without calling startDrag by
        // hand.
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A grid gets LEFT, UP, RIGHT and DOWN, and any other layout only UP and DOWN. Swipe flags
        // are 0, so in a vertical list an item can only be dragged up or down and never swiped
        // away.
        return ItemTouchHelper.Callback.makeMovementFlags(recyclerView.getLayoutManager() instanceof GridLayoutManager ? ItemTouchHelper.LEFT
                | ItemTouchHelper.UP
                | ItemTouchHelper.RIGHT
                | ItemTouchHelper.DOWN : ItemTouchHelper.UP
                | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Layout positions are the ones currently on screen; dragging the item at 2 over the item
        // at 3 reports onItemSwap(2, 3).
        final int fromPosition = viewHolder.getLayoutPosition();
        final int toPosition = target.getLayoutPosition();
        mItemPositionListener.onItemSwap(fromPosition, toPosition);
        // Returning true tells ItemTouchHelper that the move happened, so later onMove calls are
        // made from the target position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        final int adapterPosition = viewHolder.getLayoutPosition();
        mItemPositionListener.onItemMoved(adapterPosition);
    }
}
