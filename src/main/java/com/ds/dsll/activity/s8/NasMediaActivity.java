/*
 * Shows a two-tab pager of NAS media. Both tabs are built for photos (file type 1) or videos (file
 * type 3), as chosen by the launching intent. The top bar switches between a normal mode and a
 * multi-select mode in response to EventBus messages from the fragments. The selected storage
 * volume path is pushed into both fragments at start and again whenever the user picks another
 * volume. A badge counts transfer records for the device's p2pId and is refreshed on resume, on
 * leaving select mode, and after a successful transfer event; the overflow popup opens a naming
 * dialog that asks the client session to create an album on the current volume.
 */
package com.ds.dsll.activity.s8;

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
import com.ds.dsll.old.adapter.MyPageAdapter;
import com.ds.dsll.bean.StorageBean;
import com.ds.dsll.nas.data.TransferHistory;
import com.ds.dsll.nas.data.TransferHistoryDao;
import com.ds.dsll.nas.file.NasAlbumFragment;
import com.ds.dsll.nas.file.NasFileFragment;
import com.ds.dsll.nas.ui.NasFileTransferActivity;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.DiaglogUtils;
import com.ds.dsll.utis.MesageEventBus;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every header widget routes its clicks to the single onClick switch below, so adding a clickable
 * header view means adding a case there too.
 */
public class NasMediaActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public ViewPager viewPager;
    public TabLayout mTabLayout;

    /**
     * First tab; created in initView and given the volume path through setTP by initSpinner and by
     * the storage dialog.
     */
    public NasFileFragment allFragment;
    /**
     * Second tab; it gets the same volume path as the first tab and must be non-null before
     * initSpinner runs.
     */
    public NasAlbumFragment photoFragment;
    public String token = "";
    public String userId = "";
    public SharePerenceUtils sharePerenceUtils;
    public ImageView iv_nas_nav_upload;
    public ImageView iv_nas_nav_more;
    public ImageView iv_nas_nav_close;
    public View statusBar;
    public RelativeLayout rl_layout;
    public TextView tv_nas_nav_select, tv_storage;
    public TextView tv_nas_nav_select_number;
    public Intent intent;
    public String deviceId = "";
    public String deviceRelationId = "";
    public String p2pId = "";
    /**
     * Holds the select-all state; it is flipped by the select label and forced back to false by
     * notShowAll.
     */
    public boolean isCheck = false;

    /**
     * Read by position: index 0 and index 1 are both used when the tabs are added, so it must hold
     * two titles in the same order as the fragment list.
     */
    public final List<String> mTitleList = new ArrayList<>();//页卡标题集合
    public final List<Fragment> mViewList = new ArrayList<>();//页卡视图集合

    /**
     * 1 表示照片文件
     * 3 表示视频文件
     */
    public int fileType = 0;
    public int page = 0;
    /**
     * Holds the subscription made in initDisposable; it is disposed in onDestroy so that transfer
     * events stop refreshing a destroyed screen.
     */
    public Disposable disposable;
    /**
     * Set only when the new-album dialog is shown from the popup; a "dialogHide" message dismisses
     * it.
     */
    public Dialog dialog;
    public TextView tv_not_upload_num1;

    public List<TransferHistory> upLoadNoList = new ArrayList<>();
    /**
     * Stays empty until initSpinner or the storage dialog picks a volume; album creation sends
     * whatever value it holds at that moment.
     */
    public String volume_path = "";
    public static final String EXTRA_FILE_TYPE = "file_type";
    /**
     * Refers to the session's storage manager list; it stays null when the session, its storage
     * manager or the list itself is missing, and the storage UI checks for that.
     */
    public List<StorageBean.Volume> storageList;

    /**
     * Order matters: the layout must be set before initView looks up views, and the transfer
     * subscription is created last, after the views it updates exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_medie_layout);
        EventBus.getDefault().register(this);
        Utils.fullScreen(this, true);
        initView();
        initData();
        initDisposable();
    }

    /**
     * Because the subscription is sticky, the last sticky MesageEventBus is delivered on
     * registration as well as on later posts, always on the main thread. The handler dispatches on
     * the title code.
     */
    @SuppressLint("ResourceType")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessage(MesageEventBus eventBus) {
        if (eventBus == null) return;
        // A null title code becomes "", which matches no branch, so such messages are ignored.
        String titleCode = eventBus.getTitleCode() == null ? "" : eventBus.getTitleCode();
        // Entering select mode hides every normal-bar control, including the badge and the storage
        // label, and tints the bar and status bar.
        if (titleCode.equals("showAll")) {//显示顶部选择控件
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
            // Select mode starts out showing a count of one file; later "selectFile" messages
            // replace that count.
            tv_nas_nav_select_number.setText("已选中1个文件");
            setStatusBar(Color.parseColor("#11BFF1"));

        } else if (titleCode.equals("selectFile")) {//显示选中文件的个数
            String msg = eventBus.getMsg();
            // The message text is put into the count label unchanged.
            tv_nas_nav_select_number.setText("已选中" + msg + "个文件");

        } else if (titleCode.equals("NotshowAll")) {//取消选中
            notShowAll();
        } else if (titleCode.equals("dialogHide")) {
            dialog.dismiss();
        }
    }

    /**
     * 取消文件全选状态
     */
    private void notShowAll() {
        tv_nas_nav_select.setVisibility(View.GONE);
        tv_nas_nav_select_number.setVisibility(View.GONE);
        iv_nas_nav_close.setVisibility(View.GONE);
        bar_back.setVisibility(View.VISIBLE);
        bar_title.setVisibility(View.VISIBLE);
        iv_nas_nav_upload.setVisibility(View.VISIBLE);
        iv_nas_nav_more.setVisibility(View.VISIBLE);
        // The storage label stays hidden only when the list exists and is empty. A null list
        // leaves it visible, which matches initSpinner leaving it untouched in that case.
        tv_storage.setVisibility(storageList != null && storageList.isEmpty() ? View.GONE : View.VISIBLE);
        // The badge was hidden on entering select mode; this call sets its visibility again from
        // the current record count.
        getNotUploadFileNum();
        rl_layout.setBackgroundColor(Color.parseColor("#ffffff"));
        isCheck = false;
        tv_nas_nav_select.setText("全选");
        MesageEventBus mesageEventBus = new MesageEventBus();
        // The lowercase "notShowAll" code differs from the "NotshowAll" code handled in onMessage,
        // because equals is case-sensitive, so this activity's own subscriber ignores the post and
        // the call does not loop.
        mesageEventBus.setTitleCode("notShowAll");
        EventBus.getDefault().post(mesageEventBus);
        setStatusBar(Color.parseColor("#ffffff"));
    }

    /**
     * 修改状态栏颜色
     */
    private void setStatusBar(int color) {
        statusBar.setBackgroundColor(color);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (disposable != null)
            disposable.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the badge each time the screen returns to the foreground, for example after
        // coming back from the transfer screen.
        getNotUploadFileNum();
    }

    /**
     * Only event code 55 with arg1 equal to 1 is acted on; other codes and other arg1 values are
     * just logged or ignored.
     */
    private void initDisposable() {
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                switch (eventInfo.what) {
                    case 55: {
                        LogUtil.d("pcm", "TRANSFER_RESULT" + eventInfo.arg1);
                        if (eventInfo.arg1 == 1) {
                            LogUtil.d("pcm", "传输文件成功:");
                            getNotUploadFileNum();
                        }
                    }
                }

            }
        };
    }

    /**
     * Combines the lists returned for types 0 and 1, both with p2pId and the flag false, and shows
     * their total size on the badge. An empty total hides the badge; totals from 1 to 9 show the
     * exact count; larger totals show "9+". For example, 3 records plus 8 records gives 11, so the
     * badge shows "9+".
     */
    private void getNotUploadFileNum() {
        upLoadNoList.clear();
        upLoadNoList = TransferHistoryDao.getTransferList(0, p2pId, false);
        upLoadNoList.addAll(TransferHistoryDao.getTransferList(1, p2pId, false));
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


    private void initData() {
    }

    /**
     * Reads the device extras and the file type from the intent, builds both fragments and the tab
     * titles from that type, and wires the pager. It then applies the default volume through
     * initSpinner.
     */
    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        // The spacer view is sized to the status bar height so that content drawn full screen
        // starts below the status bar.
        layoutParams.height = Utils.getStatusBarHeight(this);
        // Each link of the session chain is checked before storageList is read, because a missing
        // session, storage manager or list would otherwise throw.
        if (SessionManager.getInstance().clientSession != null
                && SessionManager.getInstance().clientSession.storageManager != null
                && SessionManager.getInstance().clientSession.storageManager.storageList != null) {
            storageList = SessionManager.getInstance().clientSession.storageManager.storageList;
        }

        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tv_storage = findViewById(R.id.sp_file_type_title);
        iv_nas_nav_upload = (ImageView) findViewById(R.id.iv_nas_nav_upload);
        iv_nas_nav_more = (ImageView) findViewById(R.id.iv_nas_nav_more);
        tv_nas_nav_select = (TextView) findViewById(R.id.tv_nas_nav_select);
        tv_nas_nav_select_number = (TextView) findViewById(R.id.tv_nas_nav_select_number);
        iv_nas_nav_close = (ImageView) findViewById(R.id.iv_nas_nav_close);
        tv_not_upload_num1 = (TextView) findViewById(R.id.tv_not_upload_num1);

        iv_nas_nav_upload.setOnClickListener(this);
        iv_nas_nav_more.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_nas_nav_select.setOnClickListener(this);
        tv_nas_nav_select_number.setOnClickListener(this);
        iv_nas_nav_close.setOnClickListener(this);
        tv_storage.setOnClickListener(this);

        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        p2pId = intent.getStringExtra("p2pId");
        fileType = intent.getIntExtra(EXTRA_FILE_TYPE, 0);

        // The tab setup below reads two titles and the volume setup calls both fragments, so
        // fileType is expected to be 1 or 3.
        if (fileType == 1) {
            bar_title.setText("图片");
            allFragment = NasFileFragment.getInstance(1, p2pId, deviceId, "all");
            photoFragment = NasAlbumFragment.getInstance(1, p2pId, deviceId, deviceRelationId);
            mViewList.add(allFragment);
            mViewList.add(photoFragment);
            mTitleList.add("全部图片");//添加tab选项标题
            mTitleList.add("相册");//添加tab选项标题
        } else if (fileType == 3) {
            bar_title.setText("视频");
            // Video mode passes 3 to both fragments, the same code the intent uses.
            allFragment = NasFileFragment.getInstance(3, p2pId, deviceId, "all");
            photoFragment = NasAlbumFragment.getInstance(3, p2pId, deviceId, deviceRelationId);
            mViewList.add(allFragment);
            mViewList.add(photoFragment);
            mTitleList.add("全部视频");//添加tab选项标题
            mTitleList.add("视频");//添加tab选项标题
        }
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));

        MyPageAdapter adapter = new MyPageAdapter(getSupportFragmentManager(), mViewList, mTitleList);
        // With only two pages, a limit of 2 keeps both fragments alive, so swiping between tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setTabsFromPagerAdapter(adapter);
        initSpinner();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving to the album tab (position 1) leaves select mode; returning to position 0
                // does not change the bar.
                if (position == 1)
                    notShowAll();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Uses the first volume as the default and sends its path to both fragments. An empty list
     * hides the label; a null list leaves the label as the layout defines it.
     */
    private void initSpinner() {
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
        switch (resultCode) {
            case RESULT_OK: {
                // The activity closes only when the result is OK and the request code is 400; any
                // other result is ignored.
                if (requestCode == 400) {
                    finish();
                }
            }
            default:
                break;
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_nas_nav_close:
                notShowAll();
                break;
            case R.id.bar_title:
            case R.id.bar_back:
                finish();
                break;
            case R.id.iv_nas_nav_more:
                showPopWindow(iv_nas_nav_more);
                break;
            case R.id.tv_nas_nav_select:
                // Each tap flips isCheck, posts "selectALL" carrying the new state to the
                // fragments, and swaps the label text to match.
                if (isCheck) {
                    isCheck = false;
                    MesageEventBus mesageEventBus = new MesageEventBus();
                    mesageEventBus.setTitleCode("selectALL");
                    mesageEventBus.setCheck(isCheck);
                    EventBus.getDefault().post(mesageEventBus);
                    tv_nas_nav_select.setText("全选");
                } else {
                    isCheck = true;
                    MesageEventBus mesageEventBus = new MesageEventBus();
                    mesageEventBus.setTitleCode("selectALL");
                    mesageEventBus.setCheck(isCheck);
                    EventBus.getDefault().post(mesageEventBus);
                    tv_nas_nav_select.setText("取消全选");
                }
                break;
            case R.id.sp_file_type_title:
                // Without a storage list there is nothing to choose from, so the volume dialog is
                // not opened.
                if (storageList == null) return;

                // The current label text is passed to the dialog along with the list.
                DiaglogUtils.selectStorageDialog(this, storageList, tv_storage.getText().toString(), new DiaglogUtils.OnVolumeListSelected() {
                    @Override
                    public void onClick(int code, int index) {
                        switch (code) {
                            // Only code 200 applies a choice. The chosen index sets the label,
                            // volume_path and both fragments, so all three stay in step.
                            case 200:
                                tv_storage.setText(storageList.get(index).getPath());
                                volume_path = storageList.get(index).getPath();
                                allFragment.setTP(volume_path);
                                photoFragment.setTP(volume_path);
                                break;
                        }
                    }
                });
                break;
            case R.id.iv_nas_nav_upload:
                // The transfer screen receives the same three device extras this activity was
                // opened with.
                this.startActivity(getSetIntent(NasFileTransferActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * create: 用于点击加号动态添加文件夹
     * 弹出菜单
     */
    private void showPopWindow(View view) {

        View popView = View.inflate(this, R.layout.layout_add_media_pop, null);
        PopupWindow win = new PopupWindow(popView);
        win.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setFocusable(true);
        win.setOutsideTouchable(true);
        // A background drawable is set so that, together with outside-touchable, tapping outside
        // the popup dismisses it.
        win.setBackgroundDrawable(new BitmapDrawable());
        setBackgroundAlpha(1.0f, 0.75f, 240);
        // Measuring with 0, 0 (unspecified) gives the popup's natural width before it is shown,
        // which the offset below needs.
        popView.measure(0, 0);
        // The x offset aligns the popup's right edge with the anchor's right edge. For example, a
        // 300 px popup under a 48 px anchor gives -300 + 48 = -252. The popup sits 14 px below the
        // anchor.
        win.showAsDropDown(view, -popView.getMeasuredWidth() + view.getWidth(), 14);

        win.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f, 1.0f, 300);
            }
        });

        TextView folderView = popView.findViewById(R.id.tv_add_folder);
        String str = "";
        // A fileType other than 1 or 3 leaves the entry text empty.
        if (fileType == 1) {
            str = "新建相册";
        } else if (fileType == 3) {
            str = "新建视频相册";
        }
        // A local copy is made because the anonymous listener below can only capture an
        // effectively final variable.
        String finalStr = str;
        folderView.setText(str);
        // 输入新建相册名称
        folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is kept in the field so that a later "dialogHide" event can dismiss
                // it.
                dialog = DiaglogUtils.showMediaDialog(NasMediaActivity.this, finalStr, "确定", -16728089,
                        new DiaglogUtils.OnMediaSelected() {
                            @Override
                            public void onClick(int code, String albumName) {
                                switch (code) {
                                    case 200:
                                        // Without a client session no album request is sent, and
                                        // the dialog result is dropped.
                                        if (SessionManager.getInstance().clientSession == null) break;
                                        if (fileType == 1) {
                                            SessionManager.getInstance().clientSession.createAlbums(albumName, 1, 0, volume_path);
                                        } else if (fileType == 3) {
                                            // In video mode, album type 2 is sent, not the file
                                            // type 3 used elsewhere in this class.
                                            SessionManager.getInstance().clientSession.createAlbums(albumName, 2, 0, volume_path);
                                        }
                                        break;

                                }
                            }
                        });
                // The menu is dismissed right after the dialog opens, which triggers the alpha
                // restore set up above.
                win.dismiss();
            }
        });
    }

    /**
     * Animates the window alpha between the two values. The same LayoutParams object is read once,
     * then updated and reapplied on every animation frame.
     */
    private void setBackgroundAlpha(float from, float to, int duration) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();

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

    /**
     * 获取Intent携带的参数
     */
    private Intent getSetIntent(Class className) {
        Intent intent = new Intent(this, className);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("p2pId", p2pId);
        return intent;
    }


}
