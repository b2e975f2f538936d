/*
 * Binds each lock user of the per-user push mode to a row with a name and a switch. Toggles are
 * reported through PushItemClick with the new state and the user's lockUserId. setData replaces
 * the rows with a copy of the given list and redraws them.
 */
package com.ds.dsll.module.device.push;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.http.bean.response.PushUserBean;
import com.ds.dsll.old.utis.Utils;

import java.util.ArrayList;
import java.util.List;

public class PushUserAdapter extends RecyclerView.Adapter<PushUserAdapter.ViewHolder> {
    public List<PushUserBean.DataBean.SwitchListBean> switchList = new ArrayList<>();
    public PushItemClick pushItemClick;

    public PushUserAdapter(PushItemClick pushItemClick) {
        this.pushItemClick = pushItemClick;
    }

    public int getItemCount() {
        return switchList.size();
    }

    public interface PushItemClick {
        void onClick(boolean on, String id);
    }

    public void setData(List<PushUserBean.DataBean.SwitchListBean> list) {
        switchList.clear();
        switchList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The int is the position in switchList.
     */
    public void onBindViewHolder(@NonNull PushUserAdapter.ViewHolder holder, int id) {
        holder.bind(switchList.get(id));
    }

    @NonNull
    public PushUserAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int id) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.push_user_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final Switch sw;
        public final TextView userNameTv;

        public ViewHolder(@NonNull View v) {
            super(v);
            sw = v.findViewById(R.id.sw_switch);
            userNameTv = v.findViewById(R.id.name);
        }

        public void bind(PushUserBean.DataBean.SwitchListBean bean) {
            // The listener is set before setChecked, which does not fire click listeners, so
            // binding sends nothing. Inside the listener, isChecked is the state after the toggle.
            sw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pushItemClick != null) {
                        pushItemClick.onClick(sw.isChecked(), bean.lockUserId);
                    }
                }
            });
            try {
                // A name equal to "admin", in any case, is shown with a fixed administrator label
                // instead. If the conversion throws, the trace is printed and the text is left
                // unchanged, and the switch is still set below.
                String name = Utils.GbkTostring(bean.lockUserName);
                if ("admin".equalsIgnoreCase(name)) {
                    userNameTv.setText("门锁管理员");
                } else {
                    userNameTv.setText(name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The switch is on only when appPushStatus is "1". Any other value, null included,
            // shows it off.
            sw.setChecked("1".equals(bean.appPushStatus));
        }
    }
}
