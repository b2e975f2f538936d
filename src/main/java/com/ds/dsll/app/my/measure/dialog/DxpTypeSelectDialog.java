/*
 * Bottom-sheet dialog that lets the user pick one of four image-and-label options from a
 * horizontal list and reports the chosen index through Callback when the commit button is tapped.
 * The adapter and its view holders read the shared static resource arrays and the dialog's
 * selectPosition field. The constructor seeds that field and row taps overwrite it. Closing, or
 * committing with no selection, only dismisses the dialog.
 */
package com.ds.dsll.app.my.measure.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;

public class DxpTypeSelectDialog extends BaseBottomDialog {
    public TypeAdapter typeAdapter;
    /**
     * Indexed in step with typeNames; the adapter's item count comes from this array, so typeNames
     * must be at least as long.
     */
    public static int[] typeImages = new int[]{R.mipmap.img_dxp_1, R.mipmap.img_dxp_2, R.mipmap.img_dxp_3, R.mipmap.img_dxp_4};
    public static int[] typeNames = new int[]{R.string.dxp_1, R.string.dxp_2, R.string.dxp_3, R.string.dxp_4};
    public final Callback callback;
    /**
     * -1 means nothing is selected; an index from 0 to 3 checks that row's checkbox.
     */
    public int selectPosition = -1;


    public class TypeAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return typeImages.length;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dxp_type_item, parent, false);
            return new ViewHolder(view);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView img;
        public final TextView name;
        public final CheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            name = itemView.findViewById(R.id.name);
            checkBox = itemView.findViewById(R.id.checkbox);
        }

        public void bind(int position) {
            name.setText(typeNames[position]);
            img.setImageResource(typeImages[position]);
            // Only the row whose index equals selectPosition is checked; with selectPosition 2,
            // rows 0, 1 and 3 show unchecked.
            checkBox.setChecked(selectPosition == position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPosition = position;
                    // Rebinds every row so the previously checked row clears and the tapped one
                    // becomes checked.
                    typeAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public DxpTypeSelectDialog(Callback callback, int selectPosition) {
        this.selectPosition = selectPosition;
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_bottom_dxp_type;
    }

    @Override
    public void initView() {
        super.initView();
        typeAdapter = new TypeAdapter();
        RecyclerView typeList = rootView.findViewById(R.id.type_list);
        typeList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        typeList.setAdapter(typeAdapter);
        // The dialog itself is the listener for both buttons, and onClick below tells them apart
        // by view id.
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);
        rootView.findViewById(R.id.commit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_btn) {
            dismiss();
        } else if (view.getId() == R.id.commit_btn) {
            // A negative index, such as the initial -1, skips the callback, so the caller receives
            // either the last tapped row or the index given to the constructor.
            if (selectPosition >= 0) {
                callback.select(selectPosition);
            }
            dismiss();
        }
    }

    public interface Callback {
        void select(int position);
    }
}
