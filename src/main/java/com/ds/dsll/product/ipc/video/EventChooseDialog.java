/*
 * A bottom dialog that shows event chips in a wrapping flexbox list and lets the user toggle them,
 * editing the selection flags of the caller's beans. The first item is exclusive with the rest:
 * choosing it clears all the others, choosing any other item clears it, and deselecting the last
 * other item chooses it again. Reset returns to only the eventId 0 item being chosen. OK hands the
 * whole list back through the listener. A dialog re-created by the system dismisses itself,
 * because its events and listener come only from the constructor and setter.
 */
package com.ds.dsll.product.ipc.video;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ds.dsll.R;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

public class EventChooseDialog extends DialogFragment {

    /**
     * Assigned in initView. chooseEvent and resetEvents call notifyDataSetChanged on it, so they
     * are used only after the view exists.
     */
    public EventItemAdapter adapter;

    /**
     * One chip: a display label, an id, and a mutable chosen flag that the dialog flips in place.
     */
    public static class EventBean {
        public final String event;
        public final int eventId;
        public boolean isChoose;

        public EventBean(int eventId, String event, boolean isChoose) {
            this.event = event;
            this.eventId = eventId;
            this.isChoose = isChoose;
        }

        public String getEvent() {
            return event;
        }

        public int getEventId() {
            return eventId;
        }

        public boolean isChoose() {
            return isChoose;
        }

        public void setChoose(boolean choose) {
            isChoose = choose;
        }
    }

    public static class EventItemAdapter extends BaseQuickAdapter<EventBean, BaseViewHolder> {

        public EventItemAdapter() {
            super(R.layout.item_ipc_event_choose);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, EventBean item) {
            helper.setText(R.id.tv_event, item.getEvent());
            helper.setTextColor(R.id.tv_event, item.isChoose()
                    ? getContext().getColor(R.color.white)
                    : getContext().getColor(R.color.HomeFirstColor));
            helper.setBackgroundResource(R.id.tv_event, item.isChoose()
                    ? R.drawable.shape_ipc_video_review_time_bg
                    : R.drawable.shape_ipc_calendar_reset);

        }

    }

    /**
     * The caller's list. Selection changes are made with setChoose on its beans, so the caller
     * sees them in the list it passed.
     */
    public final List<EventBean> events;

    public EventChooseDialog(List<EventBean> events) {
        this.events = events;
    }

    public EventChooseDialog() {
        // Leaves events null, which is why a re-created instance dismisses itself in onCreate.
        this(null);
    }

    public OnCustomDialogListener customDialogListener;

    /**
     * Applies one tap. Position 0 and eventId 0 are treated as the same item, so the eventId 0
     * entry must come first in the list. Example with ids [0 chosen, 1, 2]: tapping 1 chooses 1
     * and clears 0; tapping 2 gives {1, 2}; tapping 1 leaves {2}; tapping 2 leaves nothing chosen,
     * so 0 is chosen again.
     */
    private void chooseEvent(int position) {
        EventBean eventBean = events.get(position);
        if (position == 0) {
            // Tapping the first item while it is already chosen does nothing, so it can never be
            // cleared directly.
            if (eventBean.isChoose())
                return;
            for (EventBean bean : events)
                bean.setChoose(bean.getEventId() == 0);
        } else {
            if (eventBean.isChoose()) {
                eventBean.setChoose(false);
                // 没有任何事件被选中时回到第一项
                boolean isChoose = false;
                // The search runs only when item 0 is unchosen, because once any other item is
                // chosen item 0 has already been cleared.
                if (!events.get(0).isChoose()) {
                    for (EventBean event : events) {
                        if (event.isChoose()) {
                            isChoose = true;
                            break;
                        }
                    }
                    if (!isChoose)
                        events.get(0).setChoose(true);
                }
            } else {
                eventBean.setChoose(true);
                // Choosing any other item drops the exclusive first item.
                events.get(0).setChoose(false);
            }
        }
        // A full refresh, because a single tap can change several flags.
        adapter.notifyDataSetChanged();
    }

    private View initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ipc_event_choose, null);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        RecyclerView rvEvent = view.findViewById(R.id.rv_event);
        FlexboxLayoutManager manager = new FlexboxLayoutManager(getContext());
        // Wrapping lets chips flow onto new lines instead of scrolling sideways.
        manager.setFlexWrap(FlexWrap.WRAP);
        // 子项在交叉轴上拉伸
        manager.setAlignItems(AlignItems.STRETCH);
        rvEvent.setLayoutManager(manager);
        adapter = new EventItemAdapter();
        rvEvent.setAdapter(adapter);
        adapter.setNewInstance(events);
        adapter.setOnItemClickListener((adapter, view1, position) -> chooseEvent(position));
        view.findViewById(R.id.tv_reset).setOnClickListener(v -> resetEvents());
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            // Sends the full list, including unchosen beans, so the selection has to be read from
            // each bean's isChoose.
            customDialogListener.selectedEvents(events);
            dismiss();
        });
        return view;
    }

    /**
     * Unlike chooseEvent, matches by eventId alone, so any bean with id 0 is chosen and every
     * other bean is cleared.
     */
    private void resetEvents() {
        for (EventBean bean : events) {
            bean.setChoose(bean.getEventId() == 0);
        }
        adapter.notifyDataSetChanged();
    }

    public static EventChooseDialog showDialog(FragmentManager fragmentManager, List<EventBean> events) {
        EventChooseDialog dialog = new EventChooseDialog(events);
        dialog.show(fragmentManager, "events");
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //软键盘不自动弹出
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The caller's events and listener are not kept when the system re-creates the dialog, so
        // a re-created dialog closes itself.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle); // Dialog主题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        dialog.setCancelable(true);  // 可取消
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消
        dialog.setContentView(initView());  // 设置布局
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 调整Dialog显示大小
        @SuppressLint({"NewApi", "LocalSuppress"}) Window dialogWindow = getDialog().getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置对话框位于底部
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    public static interface OnCustomDialogListener {
        void selectedEvents(List<EventBean> selects);
    }

    public void setOnEventChooseDialogListener(OnCustomDialogListener dialogListener) {
        this.customDialogListener = dialogListener;
    }
}
