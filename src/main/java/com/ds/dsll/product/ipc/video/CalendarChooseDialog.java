/*
 * A dialog fragment docked at the bottom that shows a MaterialCalendarView with the given day
 * selected and in view. Reset restores that day. OK passes the first selected date to the
 * listener, if one is set, and then dismisses. showDialog builds and shows the dialog. The caller
 * attaches the listener afterwards with the setter, which works because the listener is read only
 * when OK is tapped.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ds.dsll.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.List;

public class CalendarChooseDialog extends DialogFragment {

    /**
     * Kept in a field rather than in arguments. The no-arg constructor, which the fragment manager
     * uses when it re-creates a fragment, leaves this null.
     */
    public final CalendarDay time;

    public CalendarChooseDialog() {
        this(null);
    }

    public CalendarChooseDialog(CalendarDay time) {
        this.time = time;
    }

    public OnCustomDialogListener customDialogListener;

    private View initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ipc_calendar_choose, null);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        MaterialCalendarView calendarView = view.findViewById(R.id.calendarView);
        calendarView.setSelectedDate(time);
        calendarView.setCurrentDate(time);
        calendarView.setOnDateChangedListener((widget, date, selected) -> {

        });
        // Resets both the selection and the visible month to the starting day, discarding whatever
        // the user picked.
        view.findViewById(R.id.tv_reset).setOnClickListener(v -> {
            calendarView.setSelectedDate(time);
            calendarView.setCurrentDate(time);
        });
        // With no listener, or with an empty selection, nothing is reported, but the dialog still
        // closes. Only the first entry of getSelectedDates() is used.
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            if (customDialogListener != null) {
                List<CalendarDay> dates = calendarView.getSelectedDates();
                if (!dates.isEmpty()) {
                    customDialogListener.selectedTime(dates.get(0));
                }
            }
            dismiss();
        });
        return view;
    }

    /**
     * Returns the instance so the caller can attach a listener. show() commits the fragment
     * transaction asynchronously, so a listener set right after this call is in place before OK
     * can be tapped.
     */
    public static CalendarChooseDialog showDialog(FragmentManager fragmentManager, CalendarDay time) {
        CalendarChooseDialog dialog = new CalendarChooseDialog(time);
        dialog.show(fragmentManager, "calendar");
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The soft input mode is set on the host activity's window, not on the dialog's, and
        // nothing here restores it after dismissal.
        super.onCreate(savedInstanceState);
        //软键盘不自动弹出
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // initView runs here, so the calendar view is built again whenever the dialog is created.
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle); // Dialog主题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        dialog.setCancelable(true);  // 可取消
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消
        dialog.setContentView(initView());  // 设置布局
        return dialog;
    }

    @Override
    public void onResume() {
        // Done in onResume because getDialog() is created by then; the window is stretched to full
        // width and wrapped in height.
        super.onResume();
        // 调整Dialog显示大小
        @SuppressLint({"NewApi", "LocalSuppress"}) Window dialogWindow = getDialog().getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置对话框位于底部
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    /**
     * Receives the single chosen day, and only when OK is tapped with a date selected.
     */
    public static interface OnCustomDialogListener {
        void selectedTime(CalendarDay time);
    }

    public void setOnCalendarChooseDialogListener(OnCustomDialogListener dialogListener) {
        this.customDialogListener = dialogListener;
    }
}
