/*
 * Shows a list of families as rows with their names and reports a tapped row to a listener.
 * setDate replaces the whole backing list and redraws every row. onBindViewHolder fills in the
 * name and attaches a click handler that passes the row's current position and that family's home
 * id to the Click callback.
 */
package com.ds.dsll.app.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.http.bean.response.GetFamilyListBean;

import java.util.ArrayList;
import java.util.List;

public class SelectFamilyAdapter extends RecyclerView.Adapter<SelectFamilyAdapter.ViewHolder> {

    /**
     * The adapter owns this list, and setDate refills it in place instead of keeping the caller's
     * list.
     */
    public final List<GetFamilyListBean.Data> list = new ArrayList<>();
    public final Context context;
    public Click click;

    public interface Click{
       void SelectFamilyClick(int position, int homeId);
    }

    public SelectFamilyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClick(Click click) {
        this.click = click;
    }

    /**
     * Clearing before adding means that calling this twice with three items leaves three rows, not
     * six.
     */
    public void setDate(List<GetFamilyListBean.Data> list){
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_name.setText(list.get(position).getName());

        // The home id is captured when the row is bound, but the position is read again at click
        // time, so a row that has moved since binding still reports its current index.
        int homeId = list.get(position).getHomeId();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int absoluteAdapterPosition = holder.getAbsoluteAdapterPosition();
                // setClick must have been called before any row is tapped, because click is used
                // here without a check.
                click.SelectFamilyClick(absoluteAdapterPosition,homeId);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_select_family, parent, false);
        return new ViewHolder(view);
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public ImageView iv_into;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_into = itemView.findViewById(R.id.iv_into);
        }
    }

}
