/*
 * Lists past measurement evaluations, one row per MeasureResultList.DataBean, showing its id,
 * creation time and a colored result label. setData replaces the whole list. Tapping a row opens
 * JavaScriptActivity on the evaluation-result page for that id, built from HttpUrl.H5BASEURL.
 */
package com.ds.dsll.app.my.measure;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.http.bean.response.MeasureResultList;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.utis.HttpUrl;

import java.util.ArrayList;
import java.util.List;

public class MeasureResultAdapter extends RecyclerView.Adapter<MeasureResultAdapter.ViewHolder> {

    public final List<MeasureResultList.DataBean> list = new ArrayList<>();

    /**
     * Used to start the result page when a row is tapped; the inner ViewHolder reaches it.
     */
    public final Context context;

    public MeasureResultAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(list.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_measure_result, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Clears and refills the list, then redraws every row.
     */
    public void setData(List<MeasureResultList.DataBean> data) {
        this.list.clear();
        this.list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Declared non-static so bind can use the adapter's context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView numberTv;
        public final TextView resultTv;
        public final TextView timeTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            numberTv = itemView.findViewById(R.id.number_content);
            resultTv = itemView.findViewById(R.id.result_content);
            timeTv = itemView.findViewById(R.id.time);
        }

        public void bind(MeasureResultList.DataBean dataBean) {
            numberTv.setText(dataBean.id+"");
            timeTv.setText(dataBean.createTime);
            // Result codes 1, 2 and 3 map to pending (orange), suitable (green) and not suitable
            // (red); any other value sets no text or color, so a recycled row keeps what it showed
            // before.
            if (dataBean.evaluateResult == 1) {
                resultTv.setText("待判断");
                resultTv.setTextColor(0xFFF85D17);
            } else if (dataBean.evaluateResult == 2) {
                resultTv.setText("适合安装");
                resultTv.setTextColor(0xFF44AF45);
            } else if (dataBean.evaluateResult == 3) {
                resultTv.setText("不适合安装");
                resultTv.setTextColor(0xFFE8453F);
            }

            // The listener is replaced on each bind so the captured dataBean is always the row's
            // current item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, JavaScriptActivity.class);
                    intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/home/evaluationResult?type=app&id="+dataBean.id);
                    context.startActivity(intent);
                }
            });
        }
    }
}
