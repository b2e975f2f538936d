/*
 * A RecyclerView adapter that reports zero items, so a list using it stays empty. The time list
 * passed to the constructor is not stored.
 */
package com.ds.dsll.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PassRulesListAdapter extends RecyclerView.Adapter<PassRulesListAdapter.ViewHolder>{
    public PassRulesListAdapter(ArrayList<String> timeList) {
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // With zero items, onCreateViewHolder and onBindViewHolder are never called by
        // RecyclerView.
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
