/*
 * Takes over every touch that lands on a row and decides, per gesture, between two paths. A
 * horizontal drag scrolls that row's content left by up to its delete child's width. A vertical
 * move is handed back to RecyclerView as a fresh scroll. Intercept records the down point and the
 * row, then onTouchEvent drives the drag and, on release, snaps the row open or shut and
 * dispatches taps. openItem holds the single open row, and it is closed before another row slides
 * or the list scrolls.
 */
package com.ds.dsll.product.t8.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;

/**
 * RecyclerView whose rows slide left to show their delete button (the child with id iv_delete,
 * laid out past the row's right edge). A tap on a shown delete button goes to
 * OnItemClickListener.onClick, a tap elsewhere on a row to onItemClick; a tap while a row is open
 * only closes it.
 */
public class CustomRecyclerView extends RecyclerView {
    /**
     * Pixels a finger must move before the gesture counts as a drag or a scroll.
     */
    public final int touchSlop;
    public OnItemClickListener listener;
    /**
     * The row being touched, and the row currently slid open (or null).
     */
    public View touchItem;
    public View openItem;
    /**
     * Adapter position of touchItem, taken at down so that a tap reports the row it started on.
     */
    public int touchPos = NO_POSITION;
    public float downX, downY, lastX;
    public boolean dragging;
    public boolean moved;

    public CustomRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemClickListenre(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Also the largest scroll a row may take. It is 0 when the row has no delete child, so such
     * rows cannot slide.
     */
    private int getDeleteWidth(View item) {
        View delete = item.findViewById(R.id.iv_delete);
        return delete == null ? 0 : delete.getWidth();
    }

    /**
     * Snaps the open row back at once, since scrollTo does not animate.
     */
    private void closeOpenItem() {
        if (openItem != null) {
            openItem.scrollTo(0, 0);
            openItem = null;
        }
    }

    /**
     * True when (x, y), in this view's coordinates, falls on the delete button of item.
     */
    private boolean isOnDelete(View item, float x, float y) {
        View delete = item.findViewById(R.id.iv_delete);
        if (delete == null || delete.getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        delete.getDrawingRect(rect);
        if (item instanceof ViewGroup) {
            ((ViewGroup) item).offsetDescendantRectToMyCoords(delete, rect);
        }
        // Converts the touch from list coordinates to the row's content coordinates by subtracting
        // the row's position and adding its scroll. For example, a row at left 0 scrolled by 120,
        // touched at x 300, gives 420, which falls on a delete button laid out from 400 to 520.
        float itemX = x - item.getLeft() + item.getScrollX();
        float itemY = y - item.getTop() + item.getScrollY();
        return rect.contains((int) itemX, (int) itemY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Each gesture starts fresh: state from the previous one is reset and the row under the
        // finger is looked up.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = e.getX();
            downY = e.getY();
            dragging = false;
            moved = false;
            touchItem = findChildViewUnder(e.getX(), e.getY());
            // touchPos is NO_POSITION when no row is under the finger or the row has no adapter
            // position, and a tap on such a row reports nothing.
            touchPos = touchItem == null ? NO_POSITION : getChildAdapterPosition(touchItem);
        }
        // Every gesture of a row is handled here, so taps are not lost to the rows' own views.
        return touchItem != null || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Touches outside any row, and the rest of a gesture after the vertical hand-off below,
        // get normal RecyclerView handling.
        if (touchItem == null) {
            return super.onTouchEvent(e);
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                float dx = e.getX() - downX;
                float dy = e.getY() - downY;
                // Direction is decided once, on the first move past the slop, by the larger delta.
                // A diagonal of 30 px right and 20 px down becomes a drag.
                if (!moved && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    moved = true;
                    dragging = Math.abs(dx) > Math.abs(dy);
                    if (!dragging) {
                        // A vertical gesture scrolls the list; the open row closes.
                        closeOpenItem();
                        // RecyclerView never saw this gesture's down, so a synthetic down at the
                        // current point is fed first to start its scroll from here.
                        MotionEvent down = MotionEvent.obtain(e);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        super.onTouchEvent(down);
                        down.recycle();
                        touchItem = null;
                        return super.onTouchEvent(e);
                    }
                    // Dragging a different row closes the open one, so at most one row is open at
                    // a time.
                    if (openItem != null && openItem != touchItem) {
                        closeOpenItem();
                    }
                }
                if (dragging) {
                    int max = getDeleteWidth(touchItem);
                    // Moving the finger left adds to the scroll. The value is clamped to 0..delete
                    // width, so with a 120 px button a scroll of 150 becomes 120 and -10 becomes
                    // 0.
                    int scroll = (int) (touchItem.getScrollX() + lastX - e.getX());
                    touchItem.scrollTo(Math.max(0, Math.min(max, scroll)), 0);
                }
                lastX = e.getX();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                View item = touchItem;
                touchItem = null;
                if (dragging) {
                    int max = getDeleteWidth(item);
                    // Past half the button's width the row snaps fully open, otherwise it closes.
                    // With a 120 px button, a release at 61 opens the row and a release at 60
                    // closes it.
                    if (max > 0 && item.getScrollX() > max / 2) {
                        item.scrollTo(max, 0);
                        openItem = item;
                    } else {
                        item.scrollTo(0, 0);
                        if (openItem == item) {
                            openItem = null;
                        }
                    }
                    return true;
                }
                if (moved) {
                    return true;
                }
                if (openItem != null) {
                    // While a row is open, a tap counts as a delete only when it hits that same
                    // row's button. Any such tap closes the open row first.
                    boolean onDelete = openItem == item && isOnDelete(item, e.getX(), e.getY());
                    closeOpenItem();
                    // Passes the button view and the position taken at down. The callback runs
                    // after the row has closed.
                    if (onDelete && listener != null && touchPos != NO_POSITION) {
                        listener.onClick(item.findViewById(R.id.iv_delete), touchPos);
                    }
                    return true;
                }
                // A plain tap with no row open goes to onItemClick.
                if (listener != null && touchPos != NO_POSITION) {
                    listener.onItemClick(touchPos);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                // Cancel puts a partly dragged row back but leaves the open row open.
                if (touchItem != null && touchItem != openItem) {
                    touchItem.scrollTo(0, 0);
                }
                touchItem = null;
                return true;
            default:
                // Any other action is consumed and does nothing.
                return true;
        }
    }

    public interface OnItemClickListener {
        /**
         * The shown delete button of the row at pos was tapped.
         */
        void onClick(View view, int pos);

        void onItemClick(int pos);
    }
}
