/*
 * A bottom dialog in which the user picks one work status from the caller's list and answers
 * whether to show the avatar, then hands both choices to the listener. The dialog has two
 * four-column grids, one per choice, and each has its own adapter that highlights the item equal
 * to its current value. A tap on an item stores it in the dialog field, updates that adapter and
 * redraws the grid. OK passes both values on only when neither is empty, and the reset button just
 * closes the dialog. A dialog that the system re-creates closes itself at once.
 */
package com.ds.dsll.product.c8.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;
import com.ds.dsll.module.http.bean.response.C8StatusListBean;
import com.ds.dsll.old.utis.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class C8EventChooseDialog extends BaseBottomDialog {

    /**
     * The two fixed options built by initEvents: eventId "1" for 显示 (show) and "0" for 不显示 (hide);
     * isShowHeader holds the chosen eventId.
     */
    public List<EventBean> isShow;
    public String isShowHeader;
    /**
     * Status list from the caller; null when the no-argument constructor is used.
     */
    public final List<C8StatusListBean.C8StatusBean> events;
    /**
     * Chosen status, stored as its workStatusName rather than an id; starts as the caller's
     * preselection.
     */
    public String event;


    @Override
    public void initView() {
        super.initView();
        rootView.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        // Must run before setNewInstance(isShow) further down, which would otherwise receive null.
        initEvents();
        RecyclerView rv_event = rootView.findViewById(R.id.rv_event);
        rv_event.setLayoutManager(new GridLayoutManager(getContext(), 4));
        EventItemAdapter eventItemAdapter = new EventItemAdapter();
        rv_event.setAdapter(eventItemAdapter);
        // The current value is set before the data so that the first bind already highlights the
        // preselected status.
        eventItemAdapter.setCurrentEvent(event);
        eventItemAdapter.setNewInstance(events);
        eventItemAdapter.setOnItemClickListener((adapter, view, position) -> {
            C8StatusListBean.C8StatusBean item = (C8StatusListBean.C8StatusBean) adapter.getItem(position);
            // Selection is matched by name in convert, so two statuses with the same
            // workStatusName would both be highlighted.
            event = item.workStatusName;
            eventItemAdapter.setCurrentEvent(event);
            // Full redraw so the previously highlighted cell loses its highlight.
            adapter.notifyDataSetChanged();
        });

        RecyclerView rv_event2 = rootView.findViewById(R.id.rv_event2);
        rv_event2.setLayoutManager(new GridLayoutManager(getContext(), 4));
        ShowHeaderItemAdapter showHeaderItemAdapter = new ShowHeaderItemAdapter();
        rv_event2.setAdapter(showHeaderItemAdapter);

        showHeaderItemAdapter.setCurrentEvent(isShowHeader);
        showHeaderItemAdapter.setNewInstance(isShow);
        showHeaderItemAdapter.setOnItemClickListener((adapter, view, position) -> {
            EventBean item = (EventBean) adapter.getItem(position);
            // Stores "1" or "0", which is what OK later passes as the second listener argument.
            isShowHeader = item.eventId;
            showHeaderItemAdapter.setCurrentEvent(item.eventId);
            adapter.notifyDataSetChanged();
        });

        // Reset closes without calling the listener, so any choice made in this session is
        // dropped.
        rootView.findViewById(R.id.tv_reset).setOnClickListener(v -> dismiss());
        rootView.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            // Example: the dialog opens with isShowHeader null and the user taps only a status; OK
            // then shows the toast asking for both choices and stays open.
            if (TextUtils.isEmpty(event) || TextUtils.isEmpty(isShowHeader)) {
                ToastUtil.show(getContext(), "请选择工作状态并选择是否显示头像");
            } else {
                // The listener gets the status name and the "1"/"0" avatar choice, in that order.
                customDialogListener.selectedEvents(event, isShowHeader);
                dismiss();
            }
        });
    }

    private void initEvents() {
        isShow = new ArrayList<>();
        isShow.add(new EventBean("1", "显示"));
        isShow.add(new EventBean("0", "不显示"));
    }

    public void setOnEventChooseDialogListener(OnCustomDialogListener dialogListener) {
        this.customDialogListener = dialogListener;
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_c8_event_choose;
    }

    @Override
    public void onClick(View v) {

    }

    public C8EventChooseDialog.OnCustomDialogListener customDialogListener;

    /**
     * Callback for OK; despite its name, eventId carries the avatar choice ("1" or "0").
     */
    public interface OnCustomDialogListener {
        /**
         * 选择的事件
         */
        void selectedEvents(String event, String eventId);
    }

    /**
     * Preselected values may be null; OK then stays blocked until the user taps an item in each
     * grid.
     */
    public C8EventChooseDialog(List<C8StatusListBean.C8StatusBean> events, String event, String isShowHeader) {
        this.events = events;
        this.event = event;
        this.isShowHeader = isShowHeader;
    }

    /**
     * Used when the system re-creates the dialog; all fields start null, and onCreate dismisses
     * such instances.
     */
    public C8EventChooseDialog() {
        this(null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller's statuses and listener are not kept when the system re-creates the dialog,
        // so a re-created dialog closes itself.
        if (savedInstanceState != null) {
            dismiss();
        }
    }


    /**
     * Grid adapter for the status list; event is the name that gets highlighted.
     */
    public static class EventItemAdapter extends BaseQuickAdapter<C8StatusListBean.C8StatusBean, BaseViewHolder> {
        public String event;

        public String getCurrentEvent() {
            return event;
        }

        public void setCurrentEvent(String event) {
            this.event = event;
        }


        public EventItemAdapter() {
            super(R.layout.item_c8_event_choose);
        }

        @Override
        public void convert(@NonNull BaseViewHolder baseViewHolder, C8StatusListBean.C8StatusBean t) {
            baseViewHolder.setText(R.id.tv_event, t.workStatusName);

            // A match gets white text on the selected background and any other cell gets
            // HomeFirstColor on the plain one; TextUtils.equals also counts two nulls as equal.
            baseViewHolder.setTextColor(R.id.tv_event, TextUtils.equals(event, t.workStatusName) ? getContext().getColor(R.color.white) : getContext().getColor(R.color.HomeFirstColor));
            baseViewHolder.setBackgroundResource(R.id.tv_event, TextUtils.equals(event, t.workStatusName) ? R.drawable.shape_ipc_video_review_time_bg : R.drawable.shape_ipc_calendar_reset);

        }
    }


    /**
     * Same cell layout and highlighting as EventItemAdapter, but it compares eventId rather than
     * the label.
     */
    public static class ShowHeaderItemAdapter extends BaseQuickAdapter<EventBean, BaseViewHolder> {
        public String eventId;


        public void setCurrentEvent(String eventId) {
            this.eventId = eventId;
        }


        public ShowHeaderItemAdapter() {
            super(R.layout.item_c8_event_choose);
        }

        @Override
        public void convert(@NonNull BaseViewHolder baseViewHolder, EventBean t) {
            baseViewHolder.setText(R.id.tv_event, t.getEvent());

            baseViewHolder.setTextColor(R.id.tv_event, TextUtils.equals(eventId, t.eventId) ? getContext().getColor(R.color.white) : getContext().getColor(R.color.HomeFirstColor));
            baseViewHolder.setBackgroundResource(R.id.tv_event, TextUtils.equals(eventId, t.eventId) ? R.drawable.shape_ipc_video_review_time_bg : R.drawable.shape_ipc_calendar_reset);

        }
    }


    /**
     * Builds the dialog with the preselections and shows it under the tag "events"; the caller
     * still has to set the listener on the returned instance.
     */
    public static C8EventChooseDialog showDialog(FragmentManager manager, List<C8StatusListBean.C8StatusBean> events, String event, String isShowHeader) {
        C8EventChooseDialog dialog = new C8EventChooseDialog(events, event, isShowHeader);
        dialog.show(manager, "events");
        return dialog;
    }

    /**
     * The constructor takes the id first and the label second, the reverse of the field order.
     */
    public static class EventBean {
        public final String event;
        public final String eventId;

        public EventBean(String eventId, String event) {
            this.event = event;
            this.eventId = eventId;
        }

        public String getEvent() {
            return event;
        }

        public String getEventId() {
            return eventId;
        }
    }
}
