/*
 * Read-only bottom dialog that lists the R.array.measure_scope_list strings one per row in a
 * RecyclerView. Its only interaction is the close button, which dismisses it.
 */
package com.ds.dsll.app.my.measure.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;

/**
 * 测量工具的适用范围列表，只读，关闭按钮关闭。
 */
public class ScopeListDialog extends BaseBottomDialog {

    @Override
    public int getLayoutId() {
        return R.layout.layout_bottom_scope_list;
    }

    @Override
    public void initView() {
        super.initView();
        // Final because the anonymous adapter reads the array. Row count and row text both come
        // from it.
        final String[] scopes = getResources().getStringArray(R.array.measure_scope_list);
        RecyclerView scopeList = rootView.findViewById(R.id.scope_list);
        scopeList.setLayoutManager(new LinearLayoutManager(getContext()));
        scopeList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scope_list_item, parent, false);
                // Empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the
                // rows need no extra fields.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(R.id.name)).setText(scopes[position]);
            }

            @Override
            public int getItemCount() {
                return scopes.length;
            }
        });
        // The dialog itself is the listener. onClick dismisses only for this id.
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_btn) {
            dismiss();
        }
    }
}
