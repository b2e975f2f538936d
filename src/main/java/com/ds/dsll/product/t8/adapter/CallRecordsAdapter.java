/*
 * Binds call log entries to the same item layout as the full call-record list, but always shows
 * the contact name and leaves the name and device label in their layout colors. setData takes an
 * ArrayList, copies it into the adapter's own list and redraws. onBindViewHolder maps the device,
 * call-type and status codes to fixed labels, and a long press passes the row position to the
 * listener set through setOnMyItemClickListener.
 */
package com.ds.dsll.product.t8.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.product.t8.bean.CallLogBean;

import java.util.ArrayList;

public class CallRecordsAdapter extends RecyclerView.Adapter<CallRecordsAdapter.VHolder> {
	public OnMyItemClickListener listener;
	/**
	 * Owned by the adapter and replaced only through setData.
	 */
	public final ArrayList<CallLogBean> linkmanlist = new ArrayList<>();
	public final Context context;

	public CallRecordsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return linkmanlist.size();
	}

	public void setData(ArrayList<CallLogBean> linkmanlist) {
		this.linkmanlist.clear();
		this.linkmanlist.addAll(linkmanlist);
		notifyDataSetChanged();
	}

	public void setOnMyItemClickListener(OnMyItemClickListener listener) {
		this.listener = listener;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(@NonNull VHolder holder, @SuppressLint("RecyclerView") final int position) {
		CallLogBean linkmanBean = linkmanlist.get(position);
		holder.tv_time.setText(linkmanBean.getCallStartTime());
		// Unlike the other call-record adapter, there is no fallback to the phone number here.
		holder.tv_name.setText(linkmanBean.getName());

		String duration = linkmanBean.getDuration();
		String callType = linkmanBean.getCallType();
		String deviceType = linkmanBean.getDeviceType();
		// The device codes "0" to "3" use the same labels as the full call-record list.
		if (deviceType.equals("1")) {
			holder.tv_in_type.setText("SIP");
		} else if (deviceType.equals("2")) {
			holder.tv_in_type.setText("\u56fa\u8bdd");
		} else if (deviceType.equals("3")) {
			holder.tv_in_type.setText("SIM");
		} else if (deviceType.equals("0")) {
			holder.tv_in_type.setText("P2P");
		}

		// The call type sets text only here, and it does not color the device label.
		if (callType.equals("1")) {
			holder.tv_user_name.setText("\u7535\u8bdd\u547c\u5165");
		} else if (callType.equals("2")) {
			holder.tv_user_name.setText("\u7535\u8bdd\u547c\u51fa");
		}

		// getCallStatus must be non-null. Status "1" shows a fixed label in one color, and status
		// "2" shows the duration in another. Each status colors both the flag and the call-type
		// text.
		if (linkmanBean.getCallStatus().equals("1")) {
			holder.tv_in_flag.setText("\u672a\u63a5\u901a");
			holder.tv_in_flag.setTextColor(0xFFE12222);
			holder.tv_user_name.setTextColor(0xFFE12222);
		} else if (linkmanBean.getCallStatus().equals("2")) {
			holder.tv_in_flag.setText(duration);
			holder.tv_in_flag.setTextColor(0xFF46B043);
			holder.tv_user_name.setTextColor(0xFF46B043);
		}

		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The position is captured at bind time, so the listener must be set before a long
				// press.
				listener.ItemClick(position);

				// The long press is left unconsumed.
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
			// The flag text lives in the view with the duration id.
			tv_in_flag = itemView.findViewById(R.id.tv_time_duration);

		}
	}


	public interface OnMyItemClickListener {
		void ItemClick(int position);
	}
}
