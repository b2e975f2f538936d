/*
 * Gathers the photos and two dimensions for the second measurement step, uploads each photo, and
 * submits the whole measurement once every photo has an address. Tapping next_btn runs uploadLock,
 * which uploads each photo through the MeasureViewModel shared with MeasureActivity. Each
 * successful upload adds an address to lockStrings. When that count matches the photo count,
 * commitMeasure copies the typed sizes into the model and posts getMeasureBean's result. On
 * success it stores the returned id and hands the result flag to MeasureActivity.measureResult.
 * initView must run before any click, because it sets the fields the handlers use.
 */
package com.ds.dsll.app.my.measure;

import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ds.dsll.R;
import com.ds.dsll.app.my.measure.dialog.PhotoViewDialog;
import com.ds.dsll.app.my.measure.dialog.SelectPicDialog;
import com.ds.dsll.module.base.dialog.ProgressDialog;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.AddMeasureBean;
import com.ds.dsll.module.http.bean.response.AddMeasureResult;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.manager.SelectedManager;
import com.luck.picture.lib.utils.DensityUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MeasureSecondFragment extends BaseFragment {

    public MaxByteLengthEditText mkbLenEt,mkbWidthEt;
    public RecyclerView photoListView;
    public AddPhotoAdapter addPhotoAdapter;
    public Disposable disposable;
    public MeasureViewModel measureViewModel;
    public ProgressDialog dialog;
    /**
     * Each call to uploadLock raises this number, and upload callbacks drop themselves when it has
     * moved on. For example, if the first attempt is still uploading and the user taps again, the
     * count becomes 2. A late completion from attempt 1 then sees 1 != 2 and is ignored, so it
     * cannot add a stale address to the cleared list.
     */
    private int uploadAttempt;

    private void uploadLock() {
        List<LocalMedia> list = addPhotoAdapter.getList();
        // With no photos the method returns before any dialog is shown or any upload starts.
        if (list.size() <= 0) {
            ToastUtil.makeText(getActivity(), "请上传门扣板照片").show();
            return;
        }
        dialog = new ProgressDialog();
        dialog.show(getParentFragmentManager(), "uploadDxp");
        // The list is cleared so the size check in taskComplete counts only this attempt's
        // addresses.
        measureViewModel.lockStrings.clear();
        final int attempt = ++uploadAttempt;
        for (int index = 0; index < list.size(); index++) {
            LocalMedia localMedia = list.get(index);
            measureViewModel.upload(getActivity(), localMedia, new TaskResult<String>() {
                @Override
                public void taskFailed(int code, String reason) {
                    // The first failure closes the dialog. The other uploads keep running, but
                    // lockStrings can no longer reach the photo count, so commitMeasure is not
                    // called for this attempt.
                    if (attempt != uploadAttempt || getActivity() == null) {
                        return;
                    }
                    dialog.dismiss();
                    ToastUtil.makeText(getActivity(), "上传门口板图片失败，请重试！").show();
                }

                @Override
                public void taskComplete(String netAddress) {
                    if (attempt != uploadAttempt) {
                        return;
                    }
                    // Addresses are added in the order uploads finish, not in the order the photos
                    // appear in the list.
                    measureViewModel.lockStrings.add(netAddress);
                    // all photos uploaded, submit the measurement
                    if (measureViewModel.lockStrings.size() == list.size()) {
                        // With three photos, the third successful completion is the one that
                        // triggers the submit.
                        commitMeasure();
                    }
                }
            });
        }
    }

    /**
     * An empty field leaves the model's previous value in place, which is 0 until something is
     * set. Integer.parseInt throws NumberFormatException on text that is not a decimal integer.
     */
    public void commitMeasure() {
        String lengthStr = mkbLenEt.getText().toString().trim();
        if (!TextUtils.isEmpty(lengthStr)) {
            measureViewModel.mkbLength = Integer.parseInt(lengthStr);
        }
        String widthStr = mkbWidthEt.getText().toString().trim();
        if (!TextUtils.isEmpty(widthStr)) {
            measureViewModel.mkbWidth = Integer.parseInt(widthStr);
        }
        AddMeasureBean bean = measureViewModel.getMeasureBean();
        disposable = HttpContext.apply(HttpContext.getApi().addMeasure(bean, UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<AddMeasureResult>() {
                    @Override
                    public void onCompleted(int code, AddMeasureResult result) {
                        // The subscription is disposed once the response arrives, so each submit
                        // is a single request.
                        disposable.dispose();
                        if (getActivity() == null) {
                            return;
                        }
                        dialog.dismiss();
                        // A success needs a non-null result, code 0 and non-null data. Anything
                        // else shows the retry toast.
                        if (result != null && result.code == 0 && result.data != null) {
                            // MeasureThirdFragment reads this id to build its result and share
                            // links.
                            measureViewModel.measureEveId = result.data.id;
                            ((MeasureActivity) (getActivity())).measureResult(result.data.result == 2);
                        } else {
                            ToastUtil.makeText(getActivity(), "提交评估失败，请重试！").show();
                        }

                    }
                });
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.next_btn) {
            uploadLock();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_measure_second;
    }

    @Override
    public void initView() {
        super.initView();
        // The cast assumes the host activity is MeasureActivity, and the same model instance is
        // used across the measurement steps.
        measureViewModel = ((MeasureActivity) (getActivity())).getMeasureViewModel();
        rootView.findViewById(R.id.next_btn).setOnClickListener(this);
        photoListView = rootView.findViewById(R.id.photo_list);
        mkbLenEt = rootView.findViewById(R.id.edit_length_mkb);
        // Input is capped at five bytes.
        mkbLenEt.setMaxByteLength(5);
        mkbWidthEt = rootView.findViewById(R.id.edit_width_mkb);
        mkbWidthEt.setMaxByteLength(5);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        photoListView.setLayoutManager(manager);
        RecyclerView.ItemAnimator itemAnimator = photoListView.getItemAnimator();
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // The 19dp gap is converted to pixels for the current screen density before being applied
        // between the four columns.
        photoListView.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtil.dip2px(getActivity(), 19), false));
        addPhotoAdapter = new AddPhotoAdapter();
        addPhotoAdapter.setOnItemClickListener(new AddPhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LocalMedia media) {
                PhotoViewDialog photoViewDialog = new PhotoViewDialog();
                photoViewDialog.setPhotoUrl(media);
                photoViewDialog.show(getParentFragmentManager(), "viewPhoto");
            }

            @Override
            public void selectPhoto() {
                SelectPicDialog selectPicDialog = new SelectPicDialog();
                selectPicDialog.setDescImgId(R.mipmap.img_guifan_mkb);
                // The picker is limited to what is left of three photos; for example, with one
                // photo already added it allows two more.
                selectPicDialog.setMaxSelNum(3 - addPhotoAdapter.getList().size());
                selectPicDialog.setCallback(new SelectPicDialog.Callback() {
                    @Override
                    public void onCameraResult(LocalMedia media) {
                        addPhotoAdapter.insert(media);
                    }

                    @Override
                    public void selectPhotoResult() {
                        // Gallery picks are read from the picture library's SelectedManager
                        // instead of being passed to the callback.
                        ArrayList<LocalMedia> selectedResult = SelectedManager.getSelectedResult();
                        addPhotoAdapter.insert(selectedResult);
                    }
                });
                selectPicDialog.show(getParentFragmentManager(), "selectPic");
            }

        });

        photoListView.setAdapter(addPhotoAdapter);
    }

}
