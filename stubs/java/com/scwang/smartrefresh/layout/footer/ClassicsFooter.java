// Stand-in for SmartRefreshLayout 1.x (not served by any registry): the classic text footer, shown by
// SmartRefreshLayout at its bottom while loading more, or when there is no more data.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsFooter extends TextView {
    private boolean noMoreData;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setText("正在加载...");
    }

    /** Returns true when the state changed. */
    public boolean setNoMoreData(boolean noMoreData) {
        if (this.noMoreData == noMoreData) {
            return false;
        }
        this.noMoreData = noMoreData;
        setText(noMoreData ? "没有更多数据了" : "正在加载...");
        return true;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }
}
