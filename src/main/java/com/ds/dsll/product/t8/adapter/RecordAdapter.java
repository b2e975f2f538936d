/*
 * Lists recordings with their name, creation time and duration, and supports a selection mode.
 * Each RecordBean.Rows keeps its own select flag. setAllSelect writes that flag to every row,
 * isShow controls whether the select icon is visible, and getSelectRecord joins the ids of the
 * selected rows. Every setter calls notifyDataSetChanged, so all visible rows rebind with the new
 * state.
 */
package com.ds.dsll.product.t8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.product.t8.bean.RecordBean;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.VHolder> {
	public final List<RecordBean.Rows> list = new ArrayList<>();
	public final Context context;

	public RecordAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	// Comma-separated ids of the selected records
	public String getSelectRecord() {
		// Appends "id," for each selected row and then trims the last comma. For example, selected
		// ids 4 and 9 build "4,9," and return "4,9".
		String str = "";
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isSelect()) {
				str += list.get(i).getId() + ",";
			}
		}
		// With nothing selected this returns "" early, because substring(0, -1) would throw.
		if (str.isEmpty()) {
			return str;
		}
		return str.substring(0, str.length() - 1);
	}


	public void setAllSelect(boolean isSelect) {
		// Stores the flag, applies it to every row, and then redraws once.
		this.isAllSelect = isSelect;
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setSelect(isSelect);
		}
		notifyDataSetChanged();
	}

	public void setData(List<RecordBean.Rows> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void setShow(boolean show) {
		this.isShow = show;
		notifyDataSetChanged();
	}

	/**
	 * Read in onBindViewHolder to show or hide each row's select icon.
	 */
	public boolean isShow;
	public boolean isAllSelect;

	@Override
	public void onBindViewHolder(@NonNull VHolder holder, int position) {

		holder.tvName.setText(list.get(position).getName());
		holder.tvRecordingTime.setText(list.get(position).getCreateTime());
		holder.tvRecordingLength.setText(list.get(position).getDuration());
		// setSelected drives the icon's selected drawable state from the row's own flag, even
		// while the icon is hidden.
		holder.ivSelect.setSelected(list.get(position).isSelect());
		// Both branches set visibility, so a recycled holder always takes the current mode.
		if (isShow)
			holder.ivSelect.setVisibility(View.VISIBLE);
		else
			holder.ivSelect.setVisibility(View.GONE);
	}

	@NonNull
	@Override
	public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View mView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.adapter_record, parent, false);
		return new VHolder(mView);
	}

	/**
	 * Looks up each child view once per inflated row, so binds reuse the references.
	 */
	public class VHolder extends RecyclerView.ViewHolder {
		public ImageView ivPlay, ivSelect, ivDelete;
		public TextView tvName, tvRecordingTime, tvRecordingLength;
		public RelativeLayout rlRecord;

		public VHolder(@NonNull View itemView) {
			super(itemView);
			ivPlay = itemView.findViewById(R.id.iv_play);
			tvName = itemView.findViewById(R.id.tv_name);
			tvRecordingTime = itemView.findViewById(R.id.tv_recording_time);
			tvRecordingLength = itemView.findViewById(R.id.tv_recording_length);
			ivSelect = itemView.findViewById(R.id.iv_select);
			ivDelete = itemView.findViewById(R.id.iv_delete);

			rlRecord = itemView.findViewById(R.id.rl_record);
		}


	}
}
