/*
 * Gathers the first measurement step: a dxp type chosen in a dialog, three numeric size fields,
 * and up to three photos in an AddPhotoAdapter grid. Values are written into the activity's shared
 * MeasureViewModel. On the next button the fields are parsed, each photo is uploaded through
 * MeasureViewModel.upload, and the activity moves to its next step only after every upload has
 * returned a string. An attempt counter makes callbacks from an earlier press of the button ignore
 * themselves.
 */
package com.ds.dsll.app.my.measure;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ds.dsll.R;
import com.ds.dsll.app.my.measure.dialog.DxpTypeSelectDialog;
import com.ds.dsll.app.my.measure.dialog.PhotoViewDialog;
import com.ds.dsll.app.my.measure.dialog.ScopeListDialog;
import com.ds.dsll.app.my.measure.dialog.SelectPicDialog;
import com.ds.dsll.module.base.dialog.ProgressDialog;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.manager.SelectedManager;
import com.luck.picture.lib.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MeasureFirstFragment extends BaseFragment {

    public TextView typeDescTv;

    public MeasureViewModel measureViewModel;

    public MaxByteLengthEditText doorWidthEt;
    public MaxByteLengthEditText dxpLenEt;
    public MaxByteLengthEditText dxpWidthEt;

    public RecyclerView photoListView;

    public AddPhotoAdapter addPhotoAdapter;
    /**
     * Increases on each upload round; callbacks compare the value they captured with it and drop
     * results that belong to an older round.
     */
    private int uploadAttempt;

    @Override
    public void handleClick(int mViewID) {
        super.handleClick(mViewID);
        if (mViewID == R.id.type_layout) {
            // The dialog works with zero-based positions while the view model stores a one-based
            // type: picking position 0 stores dxpType 1, and the dialog opens preselected at
            // dxpType-1.
            DxpTypeSelectDialog dialog = new DxpTypeSelectDialog(new DxpTypeSelectDialog.Callback() {
                @Override
                public void select(int pos) {
                    LogUtil.d("pcm", "select pos:"+pos);
                    typeDescTv.setText(DxpTypeSelectDialog.typeNames[pos]);
                    measureViewModel.dxpType = pos+1;
                }
            }, measureViewModel.dxpType-1);
            dialog.show(getParentFragmentManager(), "typeSelect");
        } else if (mViewID == R.id.next_btn) {
            // Each field overwrites the model only when it is non-empty, so an empty field keeps
            // the earlier value; Integer.parseInt throws NumberFormatException for text that is
            // not a plain integer.
            String doorWidth = doorWidthEt.getText().toString().trim();
            if (!TextUtils.isEmpty(doorWidth)) {
                measureViewModel.doorWidth = Integer.parseInt(doorWidth);
            }

            String dxpLen = dxpLenEt.getText().toString().trim();
            if (!TextUtils.isEmpty(dxpLen)) {
                measureViewModel.dxpLength = Integer.parseInt(dxpLen);
            }

            String dxpWidthStr = dxpWidthEt.getText().toString().trim();
            if (!TextUtils.isEmpty(dxpWidthStr)) {
                measureViewModel.dxpWidth = Integer.parseInt(dxpWidthStr);
            }
            uploadDxp();
        } else if (mViewID == R.id.scope_enter) {
            ScopeListDialog scopeListDialog = new ScopeListDialog();
            scopeListDialog.show(getParentFragmentManager(), "scopeList");
        }
    }

    private void uploadDxp() {
        List<LocalMedia> list = addPhotoAdapter.getList();
        // With no photos, a toast asks for the dxp photos and nothing is uploaded.
        if (list.size() <= 0) {
            ToastUtil.makeText(getActivity(), "请上传导向片照片").show();
            return;
        }
        // Cleared so the count below only sees strings from this round.
        measureViewModel.dxpStrings.clear();
        final int attempt = ++uploadAttempt;

        ProgressDialog dialog = new ProgressDialog();
        dialog.show(getParentFragmentManager(), "uploadDxp");
        // Each photo gets its own upload and callback; the round is complete when the number of
        // collected strings equals the number of photos.
        for (int i = 0; i < list.size(); i++) {
            LocalMedia media = list.get(i);
            measureViewModel.upload(getActivity(), media, new TaskResult<String>() {
                @Override
                public void taskComplete(String data) {
                    // A result from an older round must not be counted toward this one.
                    if (attempt != uploadAttempt) {
                        return;
                    }
                    measureViewModel.dxpStrings.add(data);

                    // Example: with 3 photos the third success makes the size 3 and the flow
                    // advances. Strings are added in completion order, which may differ from the
                    // photo order.
                    if (measureViewModel.dxpStrings.size() == list.size()) {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // Dismissing the dialog and replacing the fragment touch views, so they
                        // are posted to the UI thread; runOnUiThread runs them at once if already
                        // on that thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (getActivity() != null) {
                                    ((MeasureActivity)getActivity()).next();
                                }
                            }
                        });
                    }
                }

                @Override
                public void taskFailed(int code, String desc) {
                    // A failure dismisses the dialog and shows a toast. The round can no longer
                    // reach the full count, because one string is missing, and the next button
                    // press starts a fresh round.
                    if (attempt != uploadAttempt || getActivity() == null) {
                        return;
                    }
                    dialog.dismiss();
                    ToastUtil.makeText(getActivity(), "上传导向片图片失败，请重试！").show();
                }
            });
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Assumes the host is MeasureActivity and shares its view model.
        measureViewModel = ((MeasureActivity)getActivity()).getMeasureViewModel();

        rootView.findViewById(R.id.type_layout).setOnClickListener(this);
        typeDescTv = rootView.findViewById(R.id.type_desc);

        rootView.findViewById(R.id.next_btn).setOnClickListener(this);
        rootView.findViewById(R.id.scope_enter).setOnClickListener(this);

        photoListView = rootView.findViewById(R.id.photo_list);
        doorWidthEt = rootView.findViewById(R.id.edit_width_door);
        // Each size field is capped at 5 bytes of input.
        doorWidthEt.setMaxByteLength(5);
        dxpLenEt = rootView.findViewById(R.id.edit_length_dxp);
        dxpLenEt.setMaxByteLength(5);
        dxpWidthEt = rootView.findViewById(R.id.edit_width_dxp);
        dxpWidthEt.setMaxByteLength(5);

        // Four-column grid with 19dp spacing between cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        photoListView.setLayoutManager(gridLayoutManager);
        RecyclerView.ItemAnimator animator = photoListView.getItemAnimator();
        // Turns off change animations so the range change that follows a delete rebinds thumbnails
        // without a crossfade.
        if (animator != null) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        photoListView.addItemDecoration(new GridSpacingItemDecoration(4,
                DensityUtil.dip2px(getActivity(), 19), false));
        addPhotoAdapter = new AddPhotoAdapter();
        addPhotoAdapter.setOnItemClickListener(new AddPhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LocalMedia media) {
                PhotoViewDialog dialog = new PhotoViewDialog();
                dialog.setPhotoUrl(media);
                dialog.show(getParentFragmentManager(), "viewPhoto");
            }

            @Override
            public void selectPhoto() {
                SelectPicDialog dialog = new SelectPicDialog();
                dialog.setDescImgId(R.mipmap.img_guifan_dxp);
                // Allows only the remaining slots: with 1 photo held, at most 2 more may be
                // picked. The literal 3 matches AddPhotoAdapter.MAX_LENGTH.
                dialog.setMaxSelNum(3-addPhotoAdapter.getList().size());
                dialog.setCallback(new SelectPicDialog.Callback() {
                    @Override
                    public void onCameraResult(LocalMedia media) {
                        // The camera returns a single photo; a gallery pick returns its whole
                        // selection through SelectedManager and is added as a batch.
                        addPhotoAdapter.insert(media);
                    }

                    @Override
                    public void selectPhotoResult() {
                        ArrayList<LocalMedia> list = SelectedManager.getSelectedResult();
                        addPhotoAdapter.insert(list);
                    }
                });
                dialog.show(getParentFragmentManager(), "selectPic");
            }
        });
        photoListView.setAdapter(addPhotoAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_measure_first;
    }
}
