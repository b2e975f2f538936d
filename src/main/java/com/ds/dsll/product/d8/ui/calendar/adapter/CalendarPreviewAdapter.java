package com.ds.dsll.product.d8.ui.calendar.adapter;

import android.content.Context;

import com.ds.dsll.R;
import com.ds.dsll.product.d8.ui.album.adapter.BoardImageAdapter;

/**
 * Grid of the images attached to a care reminder, one full image address per entry.
 */
public class CalendarPreviewAdapter extends BoardImageAdapter {

    public CalendarPreviewAdapter(Context context) {
        super(context, R.layout.item_calendar_preview);
    }
}
