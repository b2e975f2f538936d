/*
 * Shows a contact's details as rows of a type label and a value, and makes a row clickable
 * depending on its type string. Four exact type strings map to the codes 0 to 3, which go to the
 * listener along with the position and the row's message text. Any other type clears the row's
 * click listener. setData copies the list and redraws, and setOnItemClickListener must be called
 * before any typed row is tapped.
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
import com.ds.dsll.product.t8.bean.LinkmanBean;

import java.util.ArrayList;

public class ContactInformationAdapter extends RecyclerView.Adapter<ContactInformationAdapter.VHolder> {
	public OnItemClickListener listener;
	public final ArrayList<LinkmanBean> linkmanlist = new ArrayList<>();
	public final Context context;

	public ContactInformationAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return linkmanlist.size();
	}

	public void setData(ArrayList<LinkmanBean> linkmanlist) {
		this.linkmanlist.clear();
		this.linkmanlist.addAll(linkmanlist);
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(@NonNull VHolder holder, @SuppressLint("RecyclerView") final int position) {
		holder.tv_msg.setText(linkmanlist.get(position).getMsg());
		String type = linkmanlist.get(position).getType();
		// The label shows the type followed by a colon.
		holder.tv_type.setText(type + ":");
		// This is the same text as tv_msg, captured as the value passed on click.
		String phoneNumber = linkmanlist.get(position).getMsg();


		// The checks are exact and case-sensitive, so "p2p" matches only in lowercase, while the
		// call-record adapters display "P2P".
		if (type.equals("\u624b\u673a")) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first argument is the type code: 0 for this branch, then 1, 2 and 3 for
					// the branches below.
					listener.ItemClick(0,position, phoneNumber);

				}
			});
		} else if (type.equals("\u56fa\u8bdd")) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.ItemClick(1,position, phoneNumber);

				}
			});
		} else if (type.equals("SIP")) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.ItemClick(2,position, phoneNumber);

				}
			});
		} else if (type.equals("p2p")) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.ItemClick(3,position, phoneNumber);

				}
			});
		} else {
			// Removes a listener that a previous bind may have left on this recycled holder, so a
			// row of another type does nothing when tapped.
			holder.itemView.setOnClickListener(null);
		}


	}

	@NonNull
	@Override
	public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View mView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_linkman_list_layout, parent, false);
		return new VHolder(mView);
	}

	public class VHolder extends RecyclerView.ViewHolder {
		public TextView tv_msg, tv_type;

		public VHolder(@NonNull View itemView) {
			super(itemView);
			tv_msg = itemView.findViewById(R.id.tv_msg);
			tv_type = itemView.findViewById(R.id.tv_type);

		}
	}


	/**
	 * type is the 0 to 3 code set by the matching branch in onBindViewHolder.
	 */
	public interface OnItemClickListener {
		void ItemClick(int type, int position, String phoneNumber);
	}
}
