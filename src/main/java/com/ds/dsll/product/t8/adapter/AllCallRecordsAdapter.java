/*
 * Lists call log entries in a RecyclerView and fills each row from a CallLogBean. A row shows the
 * start time, the phone number (or the name when there is no phone), a device-type label, a
 * call-type label, and a status text, with colors chosen by the codes. The codes arrive as strings
 * compared with equals, so getDeviceType, getCallType and getCallStatus must not return null.
 * setData copies entries into the adapter's list and redraws every row, and a long press reports
 * the row's position to the listener set through setOnMyItemClickListener.
 */
package com.ds.dsll.product.t8.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.product.t8.bean.CallLogBean;

import java.util.ArrayList;
import java.util.List;

public class AllCallRecordsAdapter extends RecyclerView.Adapter<AllCallRecordsAdapter.VHolder> {
	public OnMyItemClickListener listener;
	/**
	 * Filled only through setData, which clears it before adding.
	 */
	public final ArrayList<CallLogBean> linkmanlist = new ArrayList<>();
	public final Context context;

	public AllCallRecordsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return linkmanlist.size();
	}

	public void setData(List<CallLogBean> linkmanlist) {
		this.linkmanlist.clear();
		this.linkmanlist.addAll(linkmanlist);
		notifyDataSetChanged();
	}

	public void setOnMyItemClickListener(OnMyItemClickListener listener) {
		this.listener = listener;
	}

	@SuppressLint({"SetTextI18n", "ResourceAsColor"})
	@Override
	public void onBindViewHolder(@NonNull VHolder holder, @SuppressLint("RecyclerView") final int position) {
		CallLogBean linkmanBean = linkmanlist.get(position);
		holder.tv_time.setText(linkmanBean.getCallStartTime());
		// TextUtils.isEmpty treats null and "" alike, so either one falls back to the name.
		if (TextUtils.isEmpty(linkmanBean.getPhone())) {
			holder.tv_name.setText(linkmanBean.getName());
		} else {
			holder.tv_name.setText(linkmanBean.getPhone());
		}

		String duration = linkmanBean.getDuration();
		String callType = linkmanBean.getCallType();
		String deviceType = linkmanBean.getDeviceType();
		// Each device code "0" to "3" maps to one fixed label.
		if (deviceType.equals("1")) {
			holder.tv_in_type.setText("SIP");
		} else if (deviceType.equals("2")) {
			holder.tv_in_type.setText("\u56fa\u8bdd");
		} else if (deviceType.equals("3")) {
			holder.tv_in_type.setText("SIM");
		} else if (deviceType.equals("0")) {
			holder.tv_in_type.setText("P2P");
		}

		// The call type sets the call-type text and also the color of the device-type label, with
		// a separate ARGB color for "1" and for "2".
		if (callType.equals("1")) {
			holder.tv_user_name.setText("\u7535\u8bdd\u547c\u5165");
			holder.tv_in_type.setTextColor(0xFF46B043);
		} else if (callType.equals("2")) {
			holder.tv_user_name.setText("\u7535\u8bdd\u547c\u51fa");
			holder.tv_in_type.setTextColor(0xFF0090FF);
		}

		// Status "1" shows a fixed label and paints the flag, call type and name in one color.
		// Status "2" shows the duration instead and uses a second color.
		if (linkmanBean.getCallStatus().equals("1")) {
			holder.tv_in_flag.setText("\u672a\u63a5\u901a");
			holder.tv_in_flag.setTextColor(0xFFE12222);
			holder.tv_user_name.setTextColor(0xFFE12222);
			holder.tv_name.setTextColor(0xFFE12222);
		} else if (linkmanBean.getCallStatus().equals("2")) {
			holder.tv_in_flag.setText(duration);
			holder.tv_in_flag.setTextColor(0xFF46B043);
			holder.tv_user_name.setTextColor(0xFF46B043);
			// This color is read from a resource through the constructor's context, so that
			// context must resolve the app's resources.
			holder.tv_name.setTextColor(ContextCompat.getColor(context, R.color.HomeFirstColor90));

		}

		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The position is captured when the row was bound, and the listener must already
				// be set.
				listener.ItemClick(position);

				// Returning false leaves the long press unconsumed for the framework.
				return false;
			}
		});

	}

	@NonNull
	@Override
	public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View mView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_all_call_records_layout, parent, false);
		return new VHolder(mView);
	}

	public class VHolder extends RecyclerView.ViewHolder {
		public TextView tv_name, tv_time, tv_user_name, tv_in_type, tv_in_flag;

		public VHolder(@NonNull View itemView) {
			super(itemView);

			tv_name = itemView.findViewById(R.id.tv_name);
			tv_time = itemView.findViewById(R.id.tv_time);
			tv_user_name = itemView.findViewById(R.id.tv_user_name);
			tv_in_type = itemView.findViewById(R.id.tv_in_type);
			// tv_in_flag is bound to the duration view and shows either the status label or the
			// duration.
			tv_in_flag = itemView.findViewById(R.id.tv_time_duration);

		}
	}


	/**
	 * The position passed is the long-pressed row's position at bind time.
	 */
	public interface OnMyItemClickListener {
		void ItemClick(int position);
	}
}
