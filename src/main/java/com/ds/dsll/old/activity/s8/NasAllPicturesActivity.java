/*
 * Shows a NAS album screen: it reads the device, peer and album details from the launching intent
 * and embeds a NasFileFragment with them. A badge counts transfers that are not yet done; it
 * refreshes on resume and whenever event 55 arrives with arg1 equal to 1. The title bar switches
 * between a normal mode and a selection mode, driven by EventBus messages from the fragment. This
 * screen posts "selectALL" and "notShowAll" messages back to the fragment. A popup menu offers
 * rename and delete, which go through the shared client session; the outcome of a rename comes
 * back as event 38.
 */
package com.ds.dsll.old.activity.s8;

import android.animation.ValueAnimator;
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.data.TransferHistory;
import com.ds.dsll.product.nas.data.TransferHistoryDao;
import com.ds.dsll.product.nas.file.NasFileFragment;
import com.ds.dsll.product.nas.ui.NasFileTransferActivity;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NasAllPicturesActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public ImageView iv_nas_nav_upload;
    public ImageView iv_nas_nav_more;

    public FragmentManager fragmentManager;

    public TextView tv_not_upload_num;

    /* 全选 */
    public TextView tv_nas_nav_select;
    public TextView tv_nas_nav_select_number;
    public ImageView iv_nas_nav_close;
    public RelativeLayout rl_layout;


    /**
     * Peer id from the intent, used for the transfer-history queries, the fragment arguments and
     * the upload screen's extras.
     */
    public String p2pId = "";

    /**
     * Read from the "type" extra (default 0). When renaming, it picks the album kind: type 1 sends
     * 1, type 3 sends 2, and any other type sends no rename.
     */
    public int fileType;
    public String deviceId = "";
    public String deviceRelationId = "";
    public String name = "";
    public String volume_path = "";
    /**
     * Album id from the "id" extra. When it is 0 the more button is hidden, so the rename and
     * delete menu cannot be opened.
     */
    public int id;

    /**
     * Tracks whether select-all is on; each tap on the select label flips it and posts the new
     * state.
     */
    public boolean isCheck = false;
    public View statusBar;

    /**
     * Holds the transfers that are not yet done. Only its size is used, to set the badge.
     */
    public List<TransferHistory> upLoadNoList = new ArrayList<> ();


    public Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_all_pictures);

        // The subscriber is sticky, so registering also delivers the latest sticky MesageEventBus
        // already posted. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // initView must run first, because initData writes the title and may hide the more button.
        initView();
        initData();
        initDisposable();

        Utils.fullScreen(this,true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Recounts the badge each time the screen returns to the foreground, for example after the
        // upload screen closes.
        getNotUploadFileNum();
    }

    private void getNotUploadFileNum() {
        upLoadNoList.clear ();
        // The list is replaced by the DAO result for type 0, and the type 1 result for the same
        // p2pId is then appended, so the badge counts both.
        upLoadNoList = TransferHistoryDao.getTransferList(0, p2pId, false);
        upLoadNoList.addAll(TransferHistoryDao.getTransferList(1, p2pId, false));

        // Badge rule: 0 hides it, 1 to 9 shows the number, and anything above shows "9+" (for
        // example, 12 shows "9+").
        if (upLoadNoList.size() == 0) {
            tv_not_upload_num.setVisibility(View.GONE);
        }else if (upLoadNoList.size() > 0 && upLoadNoList.size() <= 9){
            tv_not_upload_num.setVisibility(View.VISIBLE);
            tv_not_upload_num.setText(upLoadNoList.size() + "");
        }else if (upLoadNoList.size() > 9){
            tv_not_upload_num.setVisibility(View.VISIBLE);
            tv_not_upload_num.setText("9+");
        }
    }


    private void initData() {
        deviceId = getIntent().getStringExtra("deviceId");
        deviceRelationId = getIntent().getStringExtra("deviceRelationId");
        p2pId = getIntent().getStringExtra("p2pId");
        name = getIntent().getStringExtra("name");
        volume_path = getIntent().getStringExtra("volume_path") == null ? "" : getIntent().getStringExtra("volume_path");
        fileType = getIntent().getIntExtra("type", 0);
        id = getIntent().getIntExtra("id", 0);

        fragmentManager = getSupportFragmentManager();

        // The fragment receives p2pId, the file type and a fixed "pictures" ShowPath. The album id
        // and volume path go through its constructor.
        Bundle bundle = new Bundle();
        bundle.putString("p2pId", p2pId);
        bundle.putInt("type", fileType);
        bundle.putString("ShowPath", "pictures");


        bar_title.setText(name);

        NasFileFragment fileFragment;
        // With id 0 the fragment is built for id 0 and the more menu is hidden. Otherwise the real
        // album id is passed.
        if (id == 0) {
            iv_nas_nav_more.setVisibility(View.INVISIBLE);
            fileFragment = new NasFileFragment(0, volume_path);
        } else {
            fileFragment = new NasFileFragment(id, volume_path);
        }

        fileFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame_layout, fileFragment);
        fragmentTransaction.commit();
    }

    private void initDisposable() {
        // Keeps the observer so onDestroy can dispose it. Events handled here run against this
        // activity instance.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                switch (eventInfo.what) {
                    // Event 38 carries a JSONObject in arg2. A nonzero "code" keeps the screen
                    // open with the name-already-exists toast, and code 0 closes it.
                    case 38:
                        JSONObject jsonObject = (JSONObject) eventInfo.arg2;
                        if (jsonObject.optInt("code") != 0) {
                            Toast.makeText(NasAllPicturesActivity.this, "该相册名称已存在，请重试", Toast.LENGTH_SHORT).show();
                        } else {
                            NasAllPicturesActivity.this.finish();
                        }
                        break;
                    case 55:
                        // Only arg1 equal to 1 triggers a badge recount; other values of event 55
                        // are ignored.
                        if (eventInfo.arg1 == 1) {
                            getNotUploadFileNum();
                        }
                        break;

                }
            }
        };
    }


    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        int statusBarHeight = Utils.getStatusBarHeight(this);
        // Sizes the spacer view to the real status bar height, because the screen is drawn full
        // screen underneath it.
        statusBar.getLayoutParams().height = statusBarHeight;



        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        iv_nas_nav_upload = (ImageView) findViewById(R.id.iv_nas_nav_upload);

        iv_nas_nav_more = (ImageView) findViewById(R.id.iv_nas_nav_more);
        // 全选
        tv_nas_nav_select = (TextView) findViewById(R.id.tv_nas_nav_select);
        tv_nas_nav_select_number = (TextView) findViewById(R.id.tv_nas_nav_select_number);
        iv_nas_nav_close = (ImageView) findViewById(R.id.iv_nas_nav_close);
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);


        tv_not_upload_num = (TextView) findViewById(R.id.tv_not_upload_num);

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        iv_nas_nav_upload.setOnClickListener(this);

        iv_nas_nav_more.setOnClickListener(this);

        tv_nas_nav_select.setOnClickListener(this);
        tv_nas_nav_select_number.setOnClickListener(this);
        iv_nas_nav_close.setOnClickListener(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 400 closes the screen; every other code or result is
        // ignored.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 400:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                /* 返回 */
                finish();
                break;
            case R.id.iv_nas_nav_upload://上传
                // Opens the transfer screen for the same device, passing the same three ids this
                // screen received.
                Intent intent = new Intent(NasAllPicturesActivity.this, NasFileTransferActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("deviceRelationId", deviceRelationId);
                intent.putExtra("p2pId", p2pId);
                startActivity(intent);
                break;
            case R.id.iv_nas_nav_more:

                showPopWindow(iv_nas_nav_more);
                break;


            case R.id.tv_nas_nav_select:// 全选
                // Each tap flips isCheck, posts "selectALL" with the new state, and swaps the
                // label between select-all and cancel-select-all.
                if (isCheck) {
                    isCheck = false;
                    MesageEventBus bus = new MesageEventBus();
                    bus.setTitleCode("selectALL");
                    bus.setCheck(isCheck);
                    EventBus.getDefault().post(bus);
                    tv_nas_nav_select.setText("全选");
                } else {
                    isCheck = true;
                    MesageEventBus bus = new MesageEventBus();
                    bus.setTitleCode("selectALL");
                    bus.setCheck(isCheck);
                    EventBus.getDefault().post(bus);
                    /* 取消全选*/
                    tv_nas_nav_select.setText("取消全选");
                }
                break;
            case R.id.tv_nas_nav_select_number://已选文件个数
                break;
            case R.id.iv_nas_nav_close://关闭
                // Leaves selection mode and restores the normal bar.
                notShowAll();
                break;
            default:
                break;
        }
    }

    /**
     * Reverses the selection-mode layout: the select controls are hidden, the back, title, upload
     * and more controls are shown, and both the bar and the status bar go back to white. The badge
     * is not re-shown here; it comes back on the next recount.
     */
    private void notShowAll() {
        tv_nas_nav_select.setVisibility(View.GONE);
        tv_nas_nav_select_number.setVisibility(View.GONE);
        iv_nas_nav_close.setVisibility(View.GONE);
        bar_back.setVisibility(View.VISIBLE);
        bar_title.setVisibility(View.VISIBLE);
        iv_nas_nav_upload.setVisibility(View.VISIBLE);
        iv_nas_nav_more.setVisibility(View.VISIBLE);
        rl_layout.setBackgroundColor(Color.parseColor("#ffffff"));

        // Posts "notShowAll" rather than "picturesNotShowAll", so this screen's own onMessage does
        // not run notShowAll again.
        MesageEventBus bus = new MesageEventBus();
        bus.setTitleCode("notShowAll");
        EventBus.getDefault().post(bus);
        setStatusBar(Color.parseColor("#ffffff"));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != disposable) {
            // Stops the event observer so events no longer reach the finished activity.
            disposable.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread and reacts to three title codes. A null title is treated as empty
     * and matches none of them.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessage(MesageEventBus event) {
        if (event == null) {
            return;
        }
        String titleCode = event.getTitleCode() == null ? "" : event.getTitleCode();

        // Enters selection mode: the normal bar items and the badge are hidden, the select
        // controls are shown, and the bar and status bar turn blue with a one-file count.
        if (titleCode.equals("picturesShowAll")){
            tv_nas_nav_select.setVisibility(View.VISIBLE);
            tv_nas_nav_select_number.setVisibility(View.VISIBLE);
            iv_nas_nav_close.setVisibility(View.VISIBLE);
            bar_back.setVisibility(View.GONE);
            bar_title.setVisibility(View.GONE);
            iv_nas_nav_upload.setVisibility(View.GONE);
            tv_not_upload_num.setVisibility(View.GONE);
            iv_nas_nav_more.setVisibility(View.GONE);
            rl_layout.setBackgroundColor(Color.parseColor("#11BFF1"));
            tv_nas_nav_select_number.setText("已选中1个文件");
            setStatusBar(Color.parseColor("#11BFF1"));
        }

        if (titleCode.equals("picturesSelectFile")){
            // The count text is built from the event's msg as-is, so msg "3" reads as three files
            // selected.
            String msg = event.getMsg();
            tv_nas_nav_select_number.setText("已选中" + msg +"个文件");

        }

        if (titleCode.equals("picturesNotShowAll")){
            notShowAll();
        }
    }



    private void setStatusBar(int color) {
        statusBar.setBackgroundColor(color);
    }


    /**
     * Builds a fresh popup on each tap, anchored below the more button. While it is shown, the
     * window is dimmed to 0.75 over 240 ms, and it returns to full opacity over 300 ms on dismiss.
     */
    private void showPopWindow(View view) {
        View contentView = View.inflate(this, R.layout.layout_album_file_pop, null);
        PopupWindow popupWindow = new PopupWindow(contentView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus and outside touch let a tap outside the popup dismiss it, which triggers the fade
        // back.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        setBackgroundAlpha(1f, 0.75f, 240);

        // Measuring with 0 for both specs (UNSPECIFIED) gives the content's own size before it is
        // shown.
        contentView.measure(0, 0);
        // Aligns the popup's right edge with the anchor's right edge. For example, content 300 px
        // wide under a 48 px button gives offsetX -252.
        int offsetX = -contentView.getMeasuredWidth() + view.getWidth();
        int offsetY = 14;
        popupWindow.showAsDropDown(view, offsetX, offsetY);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f, 1.0f, 300);
            }
        });


        TextView tv_ren_album = (TextView) contentView.findViewById(R.id.tv_ren_album);

        TextView tv_del_album = (TextView) contentView.findViewById(R.id.tv_del_album);

        tv_ren_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiaglogUtils.showMediaDialog(NasAllPicturesActivity.this, "重命名1", "确定", 0xff00bfe7, new DiaglogUtils.OnMediaSelected() {
                    @Override
                    public void onClick(int type, String msg) {
                        // Only dialog type 200 sends a rename. The new name is msg and the album
                        // is the current id.
                        if (type == 200) {
                            if (fileType == 1) {
                                SessionManager.getInstance().clientSession.renameAlbums(id, msg, 1, 0);
                            } else if (fileType == 3) {
                                SessionManager.getInstance().clientSession.renameAlbums(id, msg, 2, 0);
                            }
                        }
                    }
                });
                // The popup closes as soon as the dialog opens, so the window fades back while the
                // dialog is up.
                popupWindow.dismiss();
            }
        });

        tv_del_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DiaglogUtils.showSheet(NasAllPicturesActivity.this, "删除相册", "是否删除该相册", "确定删除", 0xffe95362, new DiaglogUtils.OnReceiverSelected() {

                    @Override
                    public void onClick(int type) {
                        // Sends the delete for the current album id and closes this screen right
                        // away, without waiting for a reply.
                        SessionManager.getInstance().clientSession.deleteAlbum(id);
                        finish();
                    }
                });
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Animates the window's alpha from start to end over duration milliseconds.
     */
    private void setBackgroundAlpha(float start, float end, int duration) {
        // The same LayoutParams object is changed on every frame and set back on the window,
        // because changing alpha alone has no visible effect.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (float) animation.getAnimatedValue();
                getWindow().setAttributes(lp);
            }
        });
        animator.start();
    }
}
