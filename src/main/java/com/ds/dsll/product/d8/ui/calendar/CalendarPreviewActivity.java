/*
 * Shows one care-reminder event read from Intent extras: its title, time, repeat mode, and the
 * attached images in a four-column grid. initData copies the extras into fields. initView fills
 * the text views from those fields. setDataToView creates the adapter and then calls getImageList.
 * getImageList joins the stored image keys with commas and asks the server for their full URLs.
 * The reply replaces `list` and is handed to the adapter. The delete button asks CalendarManager
 * to remove the event by user, p2p id and event id, then closes the screen.
 */
package com.ds.dsll.product.d8.ui.calendar;

import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.old.activity.d8.calendar.ui.CalendarManager;
import com.ds.dsll.product.d8.ui.calendar.adapter.CalendarPreviewAdapter;
import com.ds.dsll.product.d8.ui.calendar.bean.ImageBean;

import java.util.ArrayList;
import java.util.StringJoiner;

public class CalendarPreviewActivity extends BaseActivity {
    public static final String KEY_TITLE = "title";
    public static final String KEY_TIME = "time";
    public static final String KEY_CIRCULATION = "circulation";
    public static final String KEY_EVENT_ID = "event_id" ;
    public static final String KEY_P2P_ID = "p2p_id" ;
    public static final String KEY_IMAGE_LIST = "image_list" ;

    /**
     * Holds one slot, index 0, for the image-URL request, so it can be disposed when the request
     * completes or when the activity is destroyed.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);

    public ImageView bar_back;
    public TextView bar_title;
    public TextView tvTime;
    public RecyclerView rvImage;
    public TextView tvDelete;
    public TextView tvTitle;
    public TextView tvCirculation;
    public String title;
    public String time;
    public int circulation;
    public long eventID;
    public String p2pId;
    /**
     * Holds the image keys from the Intent at first, then the full URLs once getImageList's reply
     * arrives.
     */
    public final ArrayList<String> list = new ArrayList<>();

    public CalendarPreviewAdapter calendarPreviewAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_calendar_preview;
    }

    @Override
    public void initData() {
        super.initData();
        title =  getIntent().getStringExtra(KEY_TITLE);
        time = getIntent().getStringExtra(KEY_TIME);
        // A missing extra gives 0, which initView shows as a one-time event.
        circulation = getIntent().getIntExtra(KEY_CIRCULATION, 0);
        eventID = getIntent().getLongExtra(KEY_EVENT_ID, 0);
        p2pId =  getIntent().getStringExtra(KEY_P2P_ID) ;
        ArrayList<String> imageList = getIntent().getStringArrayListExtra(KEY_IMAGE_LIST);
        // The extra may be absent, so the list is only filled when it exists.
        if (imageList != null) {
            list.addAll(imageList);
        }
    }

    @Override
    public void initView() {
        super.initView();
        bar_back = (ImageView) findViewById(R.id.left_image_view);
        bar_back.setOnClickListener(this);
        bar_title = (TextView) findViewById(R.id.center_text_view);
        bar_title.setText("关怀提醒");
        rvImage = (RecyclerView) findViewById(R.id.rv_image);
        tvTitle = findViewById(R.id.tv_title);
        tvTime = findViewById(R.id.tv_time);
        tvCirculation = findViewById(R.id.tv_circulation);
        tvTitle.setText(title);
        tvTime.setText(time);
        tvDelete = findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(this);
        // Repeat codes are 0 one-time, 1 daily, 2 monthly and 3 yearly; any other value leaves the
        // text view as the layout set it.
        if (circulation == 0){
            tvCirculation.setText("单次");
        }else if (circulation == 1){
            tvCirculation.setText("每日");
        }else if (circulation == 2){
            tvCirculation.setText("每月");
        }else if (circulation == 3){
            tvCirculation.setText("每年");
        }
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view){
            finish();
        }else if (id == R.id.tv_delete){
            // The deletion is started and the screen closes straight away, without waiting for a
            // result.
            CalendarManager.getInstance().deleteCalendar(UserData.INSTANCE.getUserId(), p2pId, eventID);
            finish();
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        GridLayoutManager layoutManager = new GridLayoutManager(this,4);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvImage.setLayoutManager(layoutManager);
        // The adapter must exist before getImageList, because the response callback writes into
        // it.
        calendarPreviewAdapter = new CalendarPreviewAdapter(this);
        rvImage.setAdapter(calendarPreviewAdapter);
        getImageList();
    }

    private void getImageList() {
        // For keys "a" and "b" the joined string is "a,b", sent as one request parameter.
        StringJoiner joiner = new StringJoiner(",");
        for (int i = 0; i < list.size(); i++) {
            joiner.add(list.get(i));
        }
        Log.d("CalendarPreview", "joiner:" + joiner);
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().d8shotChangeFullUrl(joiner.toString(),
                UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<ImageBean>() {

            @Override
            public void onCompleted(int tag, ImageBean response) {
                // Frees slot 0 as soon as the one reply arrives; onDestroy disposes all slots in
                // case the request is still pending.
                disposeArray.dispose(0);
                // If the reply or its data is null, the adapter is left without data.
                if (response != null && response.getData() != null) {
                    list.clear();
                    list.addAll(response.getData());
                    calendarPreviewAdapter.setData(list);
                }
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null) {
            disposeArray.dispose();
        }
    }
}
