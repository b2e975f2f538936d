/*
 * Hosts a two-tab screen for a NAS device's pictures (file type 1) or videos (file type 3), with
 * an all-files fragment and an album fragment in a ViewPager. Storage volumes read from the shared
 * client session fill a selector, and the chosen path is pushed to both fragments. Multi-select is
 * coordinated over EventBus: a "showAll" message turns the top bar into selection mode, and the
 * close button, moving to the album tab or a "NotshowAll" message restore it and post "notShowAll"
 * back to the fragments. A badge counts transfer-history entries and is refreshed on resume and
 * after a successful transfer event. A popup offers creating a new album on the session.
 */
package com.ds.dsll.old.activity.s8;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.MyPageAdapter;
import com.ds.dsll.old.bean.StorageBean;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.data.TransferHistory;
import com.ds.dsll.product.nas.data.TransferHistoryDao;
import com.ds.dsll.product.nas.file.NasAlbumFragment;
import com.ds.dsll.product.nas.file.NasFileFragment;
import com.ds.dsll.product.nas.ui.NasFileTransferActivity;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相册
 */
public class NasMediaActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title;
    public TabLayout mTabLayout;
    public ViewPager viewPager;
    /**
     * Shows the selected storage volume path; tapping it opens the volume picker.
     */
    public TextView tv_storage;//sp_file_type_title
    public String token = "";

    public String userId = "";
    public String deviceId = "";
    public String deviceRelationId = "";
    public String p2pId = "";
    public Disposable disposable;
    public Dialog dialog;

    public ImageView iv_nas_nav_upload, iv_nas_nav_close, iv_nas_nav_more;
    public TextView tv_nas_nav_select, tv_nas_nav_select_number, tv_not_upload_num1;
    public Intent intent;
    public View statusBar;
    public RelativeLayout rl_layout;
    /**
     * True while select-all is active; toggled by the select button and reset to false in
     * notShowAll.
     */
    public boolean isCheck = false;

    /**
     * Index 0 is the all-files page and index 1 the album page, in the same order as mViewList.
     * Both lists stay empty unless fileType is 1 or 3, and initView then throws on get(0).
     */
    public final List<String> mTitleList = new ArrayList<>();//页卡标题集合
    public final List<Fragment> mViewList = new ArrayList<>();//页卡视图集合
    public NasFileFragment allFragment;//图片
    public NasAlbumFragment photoFragment;//相册
    /**
     * Read from EXTRA_FILE_TYPE. 1 picks pictures and album kind 1, and 3 picks videos and album
     * kind 2 when createAlbums is called.
     */
    public int fileType = 0;
    public int page = 0;
    /**
     * Null when the session or its storage manager is absent. Otherwise it holds the session's own
     * list reference.
     */
    public List<StorageBean.Volume> storageList;
    /**
     * Path of the current volume, empty until one is chosen; it is passed to both fragments and to
     * createAlbums.
     */
    public String volume_path = "";
    /**
     * Replaced by a new DAO result on every getNotUploadFileNum call.
     */
    public List<TransferHistory> upLoadNoList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initDisposable and any click, because the handlers use the
        // views and fragments it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_medie_layout);
        EventBus.getDefault().register(this);
        Utils.fullScreen(this, true);
        initView();
        initData();
        initDisposable();
    }

    private void initDisposable() {
        // Events with what == 55 carry a transfer result in arg1. Only arg1 == 1 recounts the
        // badge, and onDestroy disposes the subscription.
        disposable = new EventObserver<EventInfo>(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                if (eventInfo.what == 55) {
                    LogUtil.d("pcm", "TRANSFER_RESULT" + eventInfo.arg1);
                    if (eventInfo.arg1 == 1) {//成功
                        LogUtil.d("pcm", "传输文件成功:");
                        getNotUploadFileNum();
                    }
                }
            }
        };
    }


    private void initData() {

    }


    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        // The activity is drawn full screen, so this spacer view is sized to the status bar height
        // to keep content below it.
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(this);
        // If any link in the session chain is null, storageList stays null, and the volume
        // selector and picker then do nothing.
        if (SessionManager.getInstance().clientSession != null && SessionManager.getInstance().clientSession.storageManager != null && SessionManager.getInstance().clientSession.storageManager.storageList != null) {
            storageList = SessionManager.getInstance().clientSession.storageManager.storageList;
        }
        this.rl_layout = (RelativeLayout) this.findViewById(R.id.rl_layout);
        this.bar_back = (ImageView) this.findViewById(R.id.bar_back);
        this.bar_title = (TextView) this.findViewById(R.id.bar_title);
        this.mTabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        this.tv_storage = (TextView) this.findViewById(R.id.sp_file_type_title);
        this.iv_nas_nav_upload = (ImageView) this.findViewById(R.id.iv_nas_nav_upload);
        this.iv_nas_nav_more = (ImageView) this.findViewById(R.id.iv_nas_nav_more);
        this.tv_nas_nav_select = (TextView) this.findViewById(R.id.tv_nas_nav_select);
        this.tv_nas_nav_select_number = (TextView) this.findViewById(R.id.tv_nas_nav_select_number);
        this.iv_nas_nav_close = (ImageView) this.findViewById(R.id.iv_nas_nav_close);
        tv_not_upload_num1 = (TextView) this.findViewById(R.id.tv_not_upload_num1);
        iv_nas_nav_upload.setOnClickListener(this);
        this.iv_nas_nav_more.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_nas_nav_select.setOnClickListener(this);
        tv_nas_nav_select_number.setOnClickListener(this);
        iv_nas_nav_close.setOnClickListener(this);
        tv_storage.setOnClickListener(this);
        this.token = UserData.INSTANCE.getToken();
        this.userId = UserData.INSTANCE.getUserId();
        this.intent = getIntent();
        // Missing extras leave these ids null, and they are forwarded as null to the fragments and
        // the upload screen.
        deviceId = intent.getStringExtra("deviceId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        p2pId = intent.getStringExtra("p2pId");
        fileType = intent.getIntExtra(EXTRA_FILE_TYPE, 0);
        //图片
        if (fileType == 1) {
            bar_title.setText("图片");
            allFragment = NasFileFragment.getInstance(1, p2pId, deviceId, "all");
            photoFragment = NasAlbumFragment.getInstance(1, p2pId, deviceId, deviceRelationId);
            mViewList.add(allFragment);
            mViewList.add(photoFragment);
            mTitleList.add("全部图片");
            mTitleList.add("相册");
        }
        //视频
        else if (fileType == 3) {
            bar_title.setText("视频");
            allFragment = NasFileFragment.getInstance(3, p2pId, deviceId, "all");
            photoFragment = NasAlbumFragment.getInstance(3, p2pId, deviceId, deviceRelationId);
            mViewList.add(allFragment);
            mViewList.add(photoFragment);
            mTitleList.add("全部视频");
            mTitleList.add("视频");
        }
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
        MyPageAdapter adapter = new MyPageAdapter(getSupportFragmentManager(), mViewList, mTitleList);
        // A limit of 2 keeps both pages alive, so switching tabs does not recreate the fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(viewPager);//将TabLayout和ViewPager关联起来
        mTabLayout.setTabsFromPagerAdapter(adapter);//给Tabs设置适配器
        // Must come after the fragments are built, since initSpinner calls setTP on both.
        initSpinner();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving to the album page (index 1) leaves selection mode. Returning to page 0
                // changes nothing.
                if (position == 1) {
                    notShowAll();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Restores the normal top bar, clears select-all and tells the fragments to leave selection
     * mode.
     */
    private void notShowAll() {
        tv_nas_nav_select.setVisibility(View.GONE);
        tv_nas_nav_select_number.setVisibility(View.GONE);
        iv_nas_nav_close.setVisibility(View.GONE);
        bar_back.setVisibility(View.VISIBLE);
        bar_title.setVisibility(View.VISIBLE);
        iv_nas_nav_upload.setVisibility(View.VISIBLE);
        iv_nas_nav_more.setVisibility(View.VISIBLE);
        // Hidden only when the volume list exists but is empty. A null list leaves the selector
        // visible.
        tv_storage.setVisibility(storageList != null && storageList.isEmpty() ? View.GONE : View.VISIBLE);
        // The badge was hidden by "showAll", so it is recounted here, which also sets its
        // visibility again.
        getNotUploadFileNum();
        rl_layout.setBackgroundColor(Color.parseColor("#ffffff"));
        isCheck = false;
        tv_nas_nav_select.setText("全选");
        // This activity also receives the post, but onMessage has no branch for "notShowAll", so
        // it is ignored here.
        MesageEventBus messageEvent = new MesageEventBus();
        messageEvent.setTitleCode("notShowAll");
        EventBus.getDefault().post(messageEvent);
        setStatusBar(Color.parseColor("#ffffff"));
    }

    private void getNotUploadFileNum() {
        upLoadNoList.clear();
        // The list is reassigned to the DAO result for kind 0, and kind 1 results are then
        // appended to that returned list.
        upLoadNoList = TransferHistoryDao.getTransferList(0, p2pId, false);
        upLoadNoList.addAll(TransferHistoryDao.getTransferList(1, p2pId, false));
        // 0 entries hide the badge, 1 to 9 show the exact count, and more than 9 show "9+". For
        // example, 3 + 9 = 12 entries display "9+".
        if (upLoadNoList.size() == 0) {
            tv_not_upload_num1.setText(0 + "");
            tv_not_upload_num1.setVisibility(View.GONE);
        } else if (upLoadNoList.size() > 0 && upLoadNoList.size() <= 9) {
            tv_not_upload_num1.setText(upLoadNoList.size() + "");
            tv_not_upload_num1.setVisibility(View.VISIBLE);
        } else if (upLoadNoList.size() > 9) {
            tv_not_upload_num1.setText("9+");
            tv_not_upload_num1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示第一个存储卷，并将其路径设置给两个页面
     */
    private void initSpinner() {
        // With a null list the selector keeps its layout visibility and text, and volume_path
        // stays empty.
        if (storageList != null) {
            if (storageList.size() > 0) {
                tv_storage.setVisibility(View.VISIBLE);
                tv_storage.setText(storageList.get(0).getPath());
                volume_path = storageList.get(0).getPath();
                allFragment.setTP(volume_path);
                photoFragment.setTP(volume_path);
            } else {
                tv_storage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and request code 400 closes this screen.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 400:
                finish();
                break;
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            // Both the back icon and the title close the screen.
            case R.id.bar_title:
                finish();
                break;
            case R.id.iv_nas_nav_upload:
                //上传
                startActivity(getSetIntent(NasFileTransferActivity.class));
                break;
            case R.id.iv_nas_nav_more://更多
                showPopWindow(iv_nas_nav_more);
                break;
            case R.id.tv_nas_nav_select://全选  取消全选
                // Flips isCheck and posts "selectALL" with the new state to the fragments. The
                // label then shows the opposite action.
                if (!isCheck) {
                    isCheck = true;
                    MesageEventBus messageEvent = new MesageEventBus();
                    messageEvent.setTitleCode("selectALL");
                    messageEvent.setCheck(isCheck);
                    EventBus.getDefault().post(messageEvent);
                    tv_nas_nav_select.setText("取消全选");
                } else {
                    isCheck = false;
                    MesageEventBus messageEvent = new MesageEventBus();
                    messageEvent.setTitleCode("selectALL");
                    messageEvent.setCheck(isCheck);
                    EventBus.getDefault().post(messageEvent);
                    tv_nas_nav_select.setText("全选");
                }
                break;
            case R.id.sp_file_type_title:
                // Returns without a picker when no volume list was loaded.
                if (storageList == null) return;
                DiaglogUtils.selectStorageDialog(this, storageList, tv_storage.getText().toString(), new DiaglogUtils.OnVolumeListSelected() {
                    @Override
                    public void onClick(int code, int position) {
                        // Code 200 means a volume was confirmed, and position indexes storageList.
                        // The same path goes to the label, the field and both fragments.
                        if (code == 200) {
                            tv_storage.setText(storageList.get(position).getPath());
                            volume_path = storageList.get(position).getPath();
                            allFragment.setTP(volume_path);
                            photoFragment.setTP(volume_path);
                        }
                    }
                });
                break;
            case R.id.iv_nas_nav_close://关闭多选
                notShowAll();
                break;
        }
    }

    private Intent getSetIntent(Class c) {
        // Forwards the same device extras this screen received, so the next screen targets the
        // same device.
        Intent mIntent = new Intent(this, c);
        mIntent.putExtra("deviceId", deviceId);
        mIntent.putExtra("deviceRelationId", deviceRelationId);
        mIntent.putExtra("p2pId", p2pId);
        return mIntent;
    }

    private void setBackgroundAlpha(float from, float to, int duration) {
        // Animates the window alpha from `from` to `to` over `duration` ms. On each frame it
        // writes the value into the same attributes object and applies it.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (float) animation.getAnimatedValue();
                getWindow().setAttributes(lp);
            }
        });
        valueAnimator.start();
    }


    private void showPopWindow(View view) {
        View inflate = View.inflate(this, R.layout.layout_add_media_pop, null);
        PopupWindow popupWindow = new PopupWindow(inflate);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background drawable is set alongside focusable and outside-touchable so that
        // touches outside close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dims the window to 0.75 over 240 ms. The dismiss listener restores it to 1.0 over 300
        // ms.
        setBackgroundAlpha(1.0f, 0.75f, 240);
        // Measuring with 0, 0 (UNSPECIFIED) gives the popup's natural width before it is shown.
        inflate.measure(0, 0);
        // Right-aligns the popup with the anchor. For example, a 300 px popup under a 48 px anchor
        // gets -252, and it is placed 14 px below the anchor.
        int xOffset = -inflate.getMeasuredWidth() + view.getWidth();
        popupWindow.showAsDropDown(view, xOffset, 14);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f, 1.0f, 300);
            }
        });
        TextView photos_name = inflate.findViewById(R.id.tv_add_folder);
        String photos = "";
        // The label stays empty for any file type other than 1 or 3.
        if (fileType == 1) {
            photos = "新建相册";
        } else if (fileType == 3) {
            photos = "新建视频相册";
        }
        photos_name.setText(photos);
        // A separate copy is needed because photos is reassigned above and so cannot be captured
        // by the inner class.
        String photos_name1 = photos;
        photos_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is kept in a field so that a later "dialogHide" message can dismiss
                // it.
                dialog = DiaglogUtils.showMediaDialog(NasMediaActivity.this, photos_name1, "确定", 0xff00bfe7, new DiaglogUtils.OnMediaSelected() {
                    @Override
                    public void onClick(int code, String info) {
                        // Code 200 means the user confirmed, and info holds the entered name. The
                        // album is created in the current volume_path, with kind 1 for pictures
                        // and 2 for videos.
                        if (code == 200 && SessionManager.getInstance().clientSession != null) {
                            if (fileType == 1) {
                                SessionManager.getInstance().clientSession.createAlbums(info, 1, 0, volume_path);
                            } else if (fileType == 3) {
                                SessionManager.getInstance().clientSession.createAlbums(info, 2, 0, volume_path);
                            }
                        }
                    }
                });
                // Closes the popup once the dialog is open, which also runs the alpha restore.
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Runs on the main thread. Because sticky is true, the latest sticky MesageEventBus is also
     * delivered when register is called in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    @SuppressLint("ResourceType")
    public void onMessage(MesageEventBus eventBus) {
        if (eventBus == null) return;
        // A null title code is treated as empty, so the equals checks below do not throw.
        String titleCode = eventBus.getTitleCode() == null ? "" : eventBus.getTitleCode();
        if (titleCode.equals("showAll")) {
            tv_nas_nav_select.setVisibility(View.VISIBLE);
            tv_nas_nav_select_number.setVisibility(View.VISIBLE);
            iv_nas_nav_close.setVisibility(View.VISIBLE);
            bar_back.setVisibility(View.GONE);
            bar_title.setVisibility(View.GONE);
            iv_nas_nav_upload.setVisibility(View.GONE);
            tv_storage.setVisibility(View.GONE);
            iv_nas_nav_more.setVisibility(View.GONE);
            tv_not_upload_num1.setVisibility(View.GONE);
            rl_layout.setBackgroundColor(Color.parseColor("#11BFF1"));
            // Entering selection mode starts with one file counted as selected. Later "selectFile"
            // messages replace the count with msg.
            tv_nas_nav_select_number.setText("已选中1个文件");
            setStatusBar(Color.parseColor("#11BFF1"));
        } else if (titleCode.equals("selectFile")) {
            String size = eventBus.getMsg();
            tv_nas_nav_select_number.setText("已选中" + size + "个文件");
        } else if (titleCode.equals("NotshowAll")) {
            notShowAll();
        } else if (titleCode.equals("dialogHide")) {
            dialog.dismiss();
        }
    }

    private void setStatusBar(int color) {
        statusBar.setBackgroundColor(color);
    }

    @Override
    public void onResume() {
        super.onResume();
        getNotUploadFileNum();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters and disposes the subscription so that no events reach this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        if (disposable != null)
            disposable.dispose();
    }

    /**
     * Intent key for fileType. A missing value defaults to 0.
     */
    public static final String EXTRA_FILE_TYPE = "file_type";


}
