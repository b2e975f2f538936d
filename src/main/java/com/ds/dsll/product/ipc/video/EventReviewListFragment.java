package com.ds.dsll.product.ipc.video;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseFragment;

/**
 * One tab of the event review (SD card, public cloud, private cloud). The page is given no device
 * and no source of events, so its list stays empty and the empty notice shows.
 */
public class EventReviewListFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public TextView emptyTv;

    public EventReviewListFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ipc_event_review_list;
    }

    @Override
    public void initView() {
        super.initView();
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyTv = rootView.findViewById(R.id.tv_empty);
        emptyTv.setVisibility(View.VISIBLE);
    }
}
