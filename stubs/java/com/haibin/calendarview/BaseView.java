// Stand-in for the common base of com.haibin.calendarview.MonthView / WeekView (CalendarView
// library): holds the cell size, the paints subclasses draw with, and the cells of one page.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {

    protected int mItemWidth;
    protected int mItemHeight;
    /** Text baseline measured from the top of a cell. */
    protected float mTextBaseLine;

    protected final Paint mCurMonthTextPaint = new Paint();
    protected final Paint mCurDayTextPaint = new Paint();
    protected final Paint mOtherMonthTextPaint = new Paint();
    protected final Paint mSchemeTextPaint = new Paint();
    protected final Paint mSelectTextPaint = new Paint();
    protected final Paint mSchemePaint = new Paint();
    protected final Paint mSelectedPaint = new Paint();

    CalendarView owner;
    final List<Calendar> items = new ArrayList<>();
    private final GestureDetector gestureDetector;

    public BaseView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // These text and fill colors are fixed here, while the library's views take them from the
        // CalendarView's layout attributes.
        initTextPaint(mCurMonthTextPaint, 0xFF111111, density);
        initTextPaint(mCurDayTextPaint, 0xFFFF4040, density);
        initTextPaint(mOtherMonthTextPaint, 0xFFBBBBBB, density);
        initTextPaint(mSchemeTextPaint, 0xFF111111, density);
        initTextPaint(mSelectTextPaint, Color.WHITE, density);
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setColor(0xFFEFEFEF);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF11BFF1);
        // Cell height is fixed at 50dp here; the library reads it from the CalendarView's
        // calendar_height attribute.
        mItemHeight = (int) (50 * density + 0.5f);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Calendar calendar = cellAt(e.getX(), e.getY());
                if (calendar != null && owner != null) {
                    owner.onCellClick(calendar);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (owner != null && Math.abs(velocityX) > Math.abs(velocityY)) {
                    owner.shiftPage(isWeekPage(), velocityX < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
    }

    private boolean isWeekPage() {
        return this instanceof WeekView;
    }

    private static void initTextPaint(Paint paint, int color, float density) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(15 * density);
    }

    /** Called before a page is drawn, after the cell size is known. */
    protected void onPreviewHook() {
    }

    /** Whether the day lies inside the calendar's selectable range. */
    protected final boolean isInRange(Calendar calendar) {
        return owner == null || owner.isInRange(calendar);
    }

    abstract int rowCount();

    abstract void drawCell(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, mItemHeight * rowCount());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        mItemWidth = getWidth() / 7;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
        onPreviewHook();
        Calendar selected = owner == null ? null : owner.selected;
        for (int i = 0; i < items.size(); i++) {
            Calendar calendar = items.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean hasScheme = calendar.getScheme() != null;
            drawCell(canvas, calendar, x, y, hasScheme, calendar.isSameDay(selected));
        }
    }

    Calendar cellAt(float x, float y) {
        if (mItemWidth <= 0 || mItemHeight <= 0) {
            return null;
        }
        int col = Math.min(6, (int) (x / mItemWidth));
        int index = (int) (y / mItemHeight) * 7 + col;
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
