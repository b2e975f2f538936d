/*
 * Lists the user's families in a RecyclerView, marks one row as selected, and stores the chosen
 * family in the shared UserData. setData replaces the whole list and redraws it, and setType
 * chooses how the selected row is found during binding. A row tap saves that family's id, name and
 * permissions to UserData and then calls the host's Onclick with the row position, so setOnclick
 * must be called before rows can be tapped.
 */
package com.ds.dsll.old.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.response.GetFamilyListBean;

import java.util.ArrayList;
import java.util.List;

public class HeadListAdapter extends RecyclerView.Adapter<HeadListAdapter.ViewHolder> {
    public final List<GetFamilyListBean.Data> list = new ArrayList<>();
    public final Context context;
    /**
     * When true, the selection follows the saved family id. When false, binding itself selects and
     * saves each row whose member type is "1".
     */
    public boolean type;

    public HeadListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The given list is copied into the adapter's own list, so later changes to the caller's list
     * show only after setData is called again.
     */
    public void setData(List<GetFamilyListBean.Data> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnclick(Onclick onclick) {
        this.onclick = onclick;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String familyId = UserData.INSTANCE.getFamilyId();
        String familyHeadName = list.get(position).getName();
        int homeId = list.get(position).getHomeId();
        String homeType = list.get(position).getPermissions();//1是所有者，其他为共享
        // A permission of exactly "1" shows the plain name; any other value gets the suffix.
        if (homeType.equals("1")) {
            holder.tv_family.setText(familyHeadName);
        } else {
            holder.tv_family.setText(familyHeadName + "(共享家庭)");
        }


        if (type) {//按已保存的家庭Id选中
            // With no saved id, rows whose member type is "1" are highlighted; other rows are
            // cleared.
            if (TextUtils.isEmpty(familyId)) {
                if (list.get(position).getHomeMemberType().equals("1")) {
                    holder.rl_family_background.setBackgroundResource(R.color.HomeColor);
                    holder.iv_select.setVisibility(View.VISIBLE);
                } else {
                    // Background and icon are reset explicitly because holders are recycled and
                    // may still show a previous row's selection.
                    holder.rl_family_background.setBackgroundResource(0);
                    holder.iv_select.setVisibility(View.GONE);
                }
            } else {
                // The saved id is a string and is parsed to compare with the row's integer home
                // id. For example, a saved "12" selects the row whose homeId is 12 and clears
                // every other row.
                if (homeId == Integer.parseInt(familyId)) {
                    holder.rl_family_background.setBackgroundResource(R.color.HomeColor);
                    holder.iv_select.setVisibility(View.VISIBLE);
                } else {
                    holder.rl_family_background.setBackgroundResource(0);
                    holder.iv_select.setVisibility(View.GONE);
                }
            }
        } else {//否则保存该家庭的数据
            if (list.get(position).getHomeMemberType().equals("1")) {
                holder.rl_family_background.setBackgroundResource(R.color.HomeColor);
                holder.iv_select.setVisibility(View.VISIBLE);
                // Binding a row with member type "1" overwrites the saved family and posts event
                // 602. This repeats each time such a row is bound, for example on scrolling back
                // to it or after setData.
                UserData.INSTANCE.setFamilyId("" + list.get(position).getHomeId());
                UserData.INSTANCE.setFamilyName(list.get(position).getName());
                UserData.INSTANCE.setFamilyPermission(list.get(position).getPermissions());

                EventBus.send(new EventInfo(602));
            } else {
                holder.rl_family_background.setBackgroundResource(0);
                holder.iv_select.setVisibility(View.GONE);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The position is read at tap time rather than captured at bind time, since rows
                // can move after binding. NO_POSITION means the row is being removed or the data
                // changed before layout, and the tap is ignored.
                int position = holder.getAbsoluteAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                UserData.INSTANCE.setFamilyId("" + list.get(position).getHomeId());
                UserData.INSTANCE.setFamilyName(list.get(position).getName());
                UserData.INSTANCE.setFamilyPermission(list.get(position).getPermissions());
                // UserData is already updated when click runs, so the host can read the new family
                // from it.
                onclick.click(position);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent but not attached, so it gets layout params for
        // the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_head_list_dialog, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_family;
        public ImageView iv_select;
        public RelativeLayout rl_family_background;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_family = itemView.findViewById(R.id.tv_family);
            iv_select = itemView.findViewById(R.id.iv_select);
            rl_family_background = itemView.findViewById(R.id.rl_family_background);
        }
    }

    public Onclick onclick;

    public interface Onclick {
        void click(int position);
    }
}
