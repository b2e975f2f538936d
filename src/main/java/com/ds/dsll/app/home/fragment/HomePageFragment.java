/*
 * Drives the home screen: a horizontal strip of room tabs kept in step with a ViewPager of
 * per-room device pages, a family name header, and a selection bar of bulk actions over devices on
 * the visible page. Room tabs come from RoomTask and go to both adapters with a synthetic "全部" tab
 * at index 0; the device list and family list tasks both lead back into that room reload.
 * Selection state lives in operateRoomDevicesList, which setRoomList replaces; remove, move and
 * rename act on it, and success returns the screen to normal mode by clearing it and calling
 * selectShow(true). EventBus events, some posted by this fragment itself, trigger these reloads. A
 * two-step guide overlay and a camera permission flow for scanning complete the screen.
 */
package com.ds.dsll.app.home.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.binioter.guideview.GuideBuilder;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.app.home.activity.RoomManagerActivity;
import com.ds.dsll.app.home.activity.SelectFamilyActivity;
import com.ds.dsll.app.home.activity.SelectRoomActivity;
import com.ds.dsll.app.home.adapter.HomePageAdapter;
import com.ds.dsll.app.home.view.MyOpenPagerAdapter;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.base.dialog.PopWindowUtil;
import com.ds.dsll.module.base.dialog.ProgressDialog;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.bind.CaptureActivity;
import com.ds.dsll.module.bind.DeviceRadarActivity;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.bean.response.GetFamilyListBean;
import com.ds.dsll.module.http.bean.response.Room;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.module.task.DeviceListTask;
import com.ds.dsll.module.task.GetFamilyListTask;
import com.ds.dsll.module.task.MoveOutRoomTask;
import com.ds.dsll.module.task.RoomTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UpdateDeviceNameTask;
import com.ds.dsll.old.utis.GuideUtils;
import com.ds.dsll.old.view.dialog.HeadListDialog;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseFragment {

    public static final int REQUEST_ROOM = 100002;
    public RecyclerView rvRoom;
    public ViewPager vpRoomDevices;
    public HomePageAdapter  homePageAdapter;
    public MyOpenPagerAdapter myOpenPagerAdapter;
    public ImageView ivAdd;
    public RelativeLayout rlTop;
    public RelativeLayout rlRoomSelect;
    public TextView tvSelectDevices;
    public TextView tvAllSelect;
    public TextView tvRemoveRoom;
    public TextView tvMoveDevice;
    public TextView tvRen;
    public ImageView ivTop;
    public ImageView ivConfirm;
    public ImageView ivRoom;
    /**
     * Room tabs shared by the strip and the pager. After a load, index 0 is the synthetic all tab.
     * Index i here is pager page i, which onPageSelected relies on when it flags the selected tab.
     */
    public final List<Room.Data> tabList = new ArrayList<>();
    /**
     * Devices currently chosen on the visible room page. setRoomList replaces it wholesale, and
     * every path out of selection mode empties it. Remove and move show a toast instead of acting
     * while it is empty.
     */
    public final List<RoomDevices.Data> operateRoomDevicesList = new ArrayList<>();
    /**
     * Pager index last reported by onPageSelected. Every getCachedFragmentByPosition call in this
     * class passes it to reach the visible room page.
     */
    public int pagePosition = 0;
    /**
     * Card size mode. The room menu flips it and mirrors it into AppContext.isBigLayout.
     */
    public boolean isBigLayout = false;
    public HeadListDialog headListDialog;
    public LinearLayout llFamily;
    public TextView tvFamily;
    public LinearLayout ll_guide_layout;
    /**
     * Request code for the camera permission; onRequestPermissionsResult reacts only to this code.
     */
    public final int CAMERA_PERMISSION =1002;
    public HomeActivity activity;
    /**
     * Created with size 3. Slot 0 holds the event observer from initData, and onDestroy disposes
     * the array so no more events arrive after destruction.
     */
    public final DisposeArray disposeArray = new DisposeArray(3);

    @Override
    public void initView() {
        super.initView();
        activity = (HomeActivity)getActivity();
        rvRoom = (RecyclerView) rootView.findViewById(R.id.rv_room);
        ll_guide_layout =  rootView.findViewById(R.id.ll_guide_layout);
        vpRoomDevices = (ViewPager) rootView.findViewById(R.id.vp_room_devices);
        ivAdd = (ImageView) rootView.findViewById(R.id.iv_add);
        rlTop = (RelativeLayout) rootView.findViewById(R.id.rl_top);
        rlRoomSelect = (RelativeLayout) rootView.findViewById(R.id.rl_room_select);
        tvSelectDevices = (TextView) rootView.findViewById(R.id.tv_select_devices);
        tvAllSelect = (TextView) rootView.findViewById(R.id.tv_all_select);
        tvRemoveRoom = (TextView) rootView.findViewById(R.id.tv_remove_room);
        tvMoveDevice = (TextView) rootView.findViewById(R.id.tv_move_device);
        tvRen = (TextView) rootView.findViewById(R.id.tv_ren);
        ivTop = (ImageView) rootView.findViewById(R.id.iv_top);
        ivConfirm = (ImageView) rootView.findViewById(R.id.iv_confirm);
        ivRoom = (ImageView) rootView.findViewById(R.id.iv_room);
        llFamily = (LinearLayout) rootView.findViewById(R.id.ll_family);
        llFamily.setOnClickListener(this);
        tvFamily = (TextView) rootView.findViewById(R.id.tv_family);

        ivAdd.setOnClickListener(this);
        tvAllSelect.setOnClickListener(this);
        tvRemoveRoom.setOnClickListener(this);
        tvMoveDevice.setOnClickListener(this);
        tvRen.setOnClickListener(this);
        // Rename starts hidden; setSelectNumber shows it only when exactly one device is selected.
        tvRen.setVisibility(View.GONE);
        ivConfirm.setOnClickListener(this);
        ivRoom.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return  R.layout.fragment_home_page;
    }

    @Override
    public void initData() {
        super.initData();

        // The family dialog is created once and reused on every tap of the family header.
        if (headListDialog == null)   headListDialog = new HeadListDialog();

        getFamilyList();

        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                // Event 600, which this fragment also posts after a rename, a removal and a family
                // change, runs getDevices. That refreshes the stored device count and, through
                // showLayout, the room tabs.
                int what = info.what;
                // Event 601 reloads the room tabs and takes the current page out of selection
                // mode, restoring the add button and family header.
                if (what == 601) {
                    //更新房间
                    getRoomList();
                    myOpenPagerAdapter.getCachedFragmentByPosition(pagePosition).isShow(false);
                    selectShow(true);
                    operateRoomDevicesList.clear();

                } else if (what == 602) {
                    //删除房间
                    vpRoomDevices.setCurrentItem(0);
                    // Event 602 moves the pager back to index 0, the all tab, before the tabs are
                    // reloaded.
                    getRoomList();
                } else if (what == 600) {
                    //刷新设备列表
                       getDevices();
                } else if (what == 607) {
                    //移动设备完成
                    myOpenPagerAdapter.getCachedFragmentByPosition(pagePosition).isShow(false);
                    // Event 607 leaves selection mode on the current page without reloading
                    // anything.
                    selectShow(true);
                    operateRoomDevicesList.clear();

                } else if (what == 608) {
                    //更换家庭
                    Log.d("HomePage","UPDATE_FAMILY  666666666");
                    // Event 608 reloads the family header, then posts 600 so this same observer
                    // also reloads the device count and rooms.
                    getFamilyList();
                    EventBus.send(new EventInfo(600));
                }else if (what == 609) {
                    myOpenPagerAdapter.getCachedFragmentByPosition(pagePosition);
                }
            }
        });
    }

    /**
     * Hides remove-from-room when the count string is "0" or empty; "3" shows it.
     */
    public void functionShow(String deviceCount) {
        if ("0".equals(deviceCount) || "".equals(deviceCount)) {
            tvRemoveRoom.setVisibility(View.GONE);
        } else {
            tvRemoveRoom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes into both adapters, so they must exist first; setDataToView creates them. A failed
     * load leaves the previous tabs in place.
     */
    private void getRoomList() {
        // tabList is replaced when the task completes, so overlapping loads do not add up.
        new RoomTask(UserData.INSTANCE.getFamilyId(), new TaskResult<Room>( ) {
            @Override
            public void taskComplete(Room data) {
                tabList.clear();
                //全部
                Room.Data room = new Room.Data();
                    // The all tab gets id 99999999 as it stands and starts selected. It always
                    // sits ahead of the server's rooms.
                    room.setName("全部");
                    room.setId(99999999);
                    room.setSelect(true);

                    tabList.add(room);
                    tabList.addAll(data.getData());
                    // Both adapters get the same list, so strip position i and pager page i refer
                    // to the same room.
                    homePageAdapter.setData(tabList);
                    myOpenPagerAdapter.setNewData(tabList);

            }

            @Override
            public void taskFailed(int code, String err) {

            }
        }).action();
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // The pager adapter receives this fragment, which gives its room pages a way back here.
        myOpenPagerAdapter = new MyOpenPagerAdapter(getChildFragmentManager(), HomePageFragment.this);
        vpRoomDevices.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the page first so later selection actions reach the page now visible.
                pagePosition = position;
                for (int i = 0; i < tabList.size(); i++) {
                    // Exactly one tab is flagged. With 4 tabs and position 2, the flags become
                    // false, false, true, false.
                    tabList.get(i).setSelect(position==i);
                }
                homePageAdapter.setData(tabList);
                // Scrolls the tab strip so the selected tab comes into view.
                rvRoom.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps up to ten pages on each side of the current one attached, so room pages survive
        // swiping.
        vpRoomDevices.setOffscreenPageLimit(10);
        vpRoomDevices.setAdapter(myOpenPagerAdapter);
        vpRoomDevices.setCurrentItem(0);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvRoom.setLayoutManager(linearLayoutManager);
        homePageAdapter = new HomePageAdapter(getContext());
        rvRoom.setAdapter(homePageAdapter);
        // A tab tap only moves the pager. onPageSelected then updates the tab flags, so either
        // control keeps the other in step.
        homePageAdapter.setOnItemClick(new HomePageAdapter.onItemClick() {
            @Override
            public void itemClick(int position) {
                vpRoomDevices.setCurrentItem(position);
            }
        });

        // Comes last because it reloads rooms into the two adapters created above.
        showLayout();
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            case R.id.tv_remove_room:
                // 移除房间
                if (operateRoomDevicesList.size() < 1) {
                    Toast.makeText(getActivity(), "请选中至少一个设备", Toast.LENGTH_SHORT).show();
                    return;
                }
                showTextDialog();
                break;
            case R.id.tv_all_select:
                //全选
                HomeRoomFragment cachedFragmentByPosition = myOpenPagerAdapter.getCachedFragmentByPosition(pagePosition);
                // The button's own label decides the branch. "全选" selects all and swaps the label;
                // anything else clears all. setAllSelectText lets other code reset the label.
                if (tvAllSelect.getText().equals("全选")) {
                    cachedFragmentByPosition.allSelect(true);
                    tvAllSelect.setText("全不选");
                } else {
                    cachedFragmentByPosition.allSelect(false);
                    tvAllSelect.setText("全选");
                }
                break;
            case R.id.iv_add:
                //添加设备入口
                showAddDevicePop();
                break;
            case R.id.tv_ren:
                //修改名称
                showInputDialogWithDesc(false);
                break;
            case R.id.iv_confirm:
                //停止拖拽状态 设置为正常状态
                myOpenPagerAdapter.getCachedFragmentByPosition(pagePosition).isShow(false);
                selectShow(true);
                operateRoomDevicesList.clear();
                break;
            case R.id.tv_move_device:
                //移动设备到其他房间
                if (operateRoomDevicesList.size() < 1) {
                    Toast.makeText(getActivity(), "请选中至少一个设备", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Joins device ids with commas, then drops the trailing one. Ids 12 and 34 give
                // "12,34," and the extra carries "12,34".
                String ids = "";
                for (int i = 0; i < operateRoomDevicesList.size(); i++) {
                    ids = ids + operateRoomDevicesList.get(i).getDeviceId() + ",";
                }

                // Family permission "1" opens SelectFamilyActivity; any other value opens
                // SelectRoomActivity. Both get intoType 1.
                if (UserData.INSTANCE.getFamilyPermission().equals("1")) {
                    startActivity(new Intent(getActivity(), SelectFamilyActivity.class).putExtra("ids",ids.substring(0,ids.length()-1)).putExtra("intoType",1));
                }else {
                    startActivity(new Intent(getActivity(), SelectRoomActivity.class).putExtra("ids",ids.substring(0,ids.length()-1)).putExtra("intoType",1));
                }

                break;
            case R.id.iv_room:
                //房间菜单
                showRoomPop();
                break;
            case R.id.ll_family:
                //家庭列表
                headListDialog.show(getChildFragmentManager(), "headListDialog");
                break;
        }
    }


    private void showRoomPop() {
        PopWindowUtil.Builder builder = new PopWindowUtil.Builder();

        // The second menu entry shows the mode it switches to: big mode while small, small mode
        // while big.
        int text = R.string.big_mode;
        int ic = R.mipmap.big_mode;
        if (isBigLayout) {
            text = R.string.small_mode;
            ic = R.mipmap.smaller_mode;
        }
        builder.setContext(getActivity())
                .setIvRes(R.mipmap.room_settings, ic)
                .setTvRes(R.string.room_setting, text);
        builder.setEvent(new PopWindowUtil.PopWinEvent() {
            @Override
            public void onClick(int index) {
                // Index 0 opens RoomManagerActivity. Index 1 toggles the mode, stores it globally
                // and broadcasts event 114 with 1 for big and 0 for small.
                if (index == 0) {
                    startActivity(new Intent(getActivity(), RoomManagerActivity.class));
                } else if (index == 1) {
                    isBigLayout = !isBigLayout;
                    AppContext.isBigLayout = isBigLayout;
                    EventBus.send(new EventInfo(114, isBigLayout ? 1 : 0));
                }
            }
        }).build().showPopupWindow(ivRoom);

    }

    private void scanAddDevice() {
        // With the camera already granted, scanning opens immediately. Otherwise the user sees one
        // of two explanation dialogs.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED) {
            //拥有权限
            toCaptureActivity();

        }else {
            //没有权限 弹框说明  跳转到系统申请
            boolean isRemind = MmkvHelper.getInstance().decodeBool("had_rejected_camera_permission");
            boolean isShowReason = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            // First attempt: no rationale and no stored denial, so this dialog offers ignore or
            // confirm, and confirm requests the permission. After a denial the flag is true, and
            // the other branch runs.
            if (!isShowReason && !isRemind){
                TextDialog dialog = new TextDialog();
                dialog.setTitle(R.string.permission_tips);
                dialog.setDesc(R.string.scan_device_need_camera);
                int[] ivs = {R.string.comm_ignore, R.string.comm_sure};
                dialog.setBottomAction(ivs);
                dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                    @Override
                    public void onLeft() {
                    }

                    @Override
                    public void onRight() {
                        // The result arrives in onRequestPermissionsResult under
                        // CAMERA_PERMISSION.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                    }
                });
                dialog.show(mFragmentManager, "permissionTips");
            }else {
                // This dialog has only a confirm button, and its handlers do nothing. It just
                // tells the user to grant the camera in settings.
                TextDialog dialog = new TextDialog();
                dialog.setTitle(R.string.permission_tips);
                dialog.setDesc(R.string.scan_device_need_camera_to_set);
                int[] ivs = {R.string.comm_sure};
                dialog.setBottomAction(ivs);
                dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                    @Override
                    public void onLeft() {
                    }

                    @Override
                    public void onRight() {
                    }
                });
                dialog.show(mFragmentManager, "permissionTips");
            }
        }
    }


    /**
     * Lets callers reset the all-select label, which handleClick reads back as its toggle state.
     */
    public void setAllSelectText(String text) {
        tvAllSelect.setText(text);
    }

    @SuppressLint("StringFormatMatches")
    public void setSelectNumber(int number) {
        // Rename shows only for a count of exactly one among non-negative counts: 1 shows it, 0 or
        // 3 hide it.
        if (number < 2 && number != 0) {
            tvRen.setVisibility(View.VISIBLE);
        } else {
            tvRen.setVisibility(View.GONE);
        }
        // Fills the selected-count text with the number from the string resource.
        tvSelectDevices.setText(String.format(getString(R.string.select_devices), number));
    }

    //展示布局  新增设备 群体一操作 切换房间布局
    public void selectShow(boolean isShowAdd) {
        // true restores normal mode: add button, top image and family header visible, selection
        // bar hidden. false does the reverse.
        if (isShowAdd) {
            ivAdd.setVisibility(View.VISIBLE);
            ivTop.setVisibility(View.VISIBLE);
            llFamily.setVisibility(View.VISIBLE);
            rlRoomSelect.setVisibility(View.GONE);
        } else {
            ivAdd.setVisibility(View.GONE);
            ivTop.setVisibility(View.GONE);
            llFamily.setVisibility(View.GONE);
            rlRoomSelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the contents in place. The field is final, so anyone holding the list sees the
     * update.
     */
    public void setRoomList(List<RoomDevices.Data> selectRoomList) {
        operateRoomDevicesList.clear();
        operateRoomDevicesList.addAll(selectRoomList);
    }

    private void showInputDialogWithDesc(boolean desc) {
        InputDialog dialog = new InputDialog();
        dialog.setTitle(R.string.devices_name);
        // Prefills the first selected device's name. The only caller is the rename button, which
        // setSelectNumber shows just for a single selection.
        dialog.setTextStr(operateRoomDevicesList.get(0).getName());
        // The only call passes false, so the description line is not set.
        if (desc) {
            dialog.setDesc(R.string.dialog_desc);
        }
        int[] ivs = {R.string.comm_cancel, R.string.comm_sure};
        dialog.setBottomAction(ivs);
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {
            }

            @Override
            public void onRight() {
                // The dialog text passes unchanged to updateDeviceName.
                String value = dialog.getContent();
                updateDeviceName(value);
            }
        });
        dialog.show(mFragmentManager, "tag3");
    }

    private void updateDeviceName(String value) {
        // Returns quietly when nothing is selected; otherwise only the first selected device is
        // renamed.
        if (operateRoomDevicesList.size()<=0) return;
        RoomDevices.Data data = operateRoomDevicesList.get(0);
        new UpdateDeviceNameTask(data.getDeviceId(),value,new TaskResult( ) {
            @Override
            public void taskComplete(Object data) {
                Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                // On success the screen leaves selection mode, then event 600 makes the observer
                // reload devices and rooms.
                myOpenPagerAdapter.getCachedFragmentByPosition(pagePosition).isShow(false);
                selectShow(true);
                operateRoomDevicesList.clear();
                EventBus.send(new EventInfo(600));
            }

            @Override
            public void taskFailed(int code, String err) {
                // Shows the server's error text when present, otherwise a fixed failure message.
                Toast.makeText(getActivity(), TextUtils.isEmpty(err) ? "修改失败" : err, Toast.LENGTH_SHORT).show();
            }
        }).action();

    }

    private void showTextDialog() {
        TextDialog dialog = new TextDialog();
        // The left button only closes the dialog; the right button performs the move-out.
        dialog.setBottomAction(new int[]{R.string.time_not, R.string.shift_out});
        dialog.setTitle(R.string.shift_out_devices);
        dialog.setRightColor(getActivity().getColor(R.color.alarm));
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                String ids = "";
                for (int i = 0; i < operateRoomDevicesList.size(); i++) {
                    ids = ids + operateRoomDevicesList.get(i).getDeviceId() + ",";
                }
                // Sends the joined ids with room id "0". Devices 5 and 9 become "5,9".
                moveDeviceRoom(ids.substring(0, ids.length() - 1), "0");
            }
        });
        dialog.show(mFragmentManager, "tag1");
    }

    private void moveDeviceRoom(String ids, String roomId) {


                new MoveOutRoomTask(ids, roomId, UserData.INSTANCE.getFamilyId(), new TaskResult( ) {
                    @Override
                    public void taskComplete(Object data) {
                        // The observer's 600 handler ignores the roomId payload and just reloads
                        // devices and rooms.
                        EventBus.send(new EventInfo(600, roomId));
                        Toast.makeText(getActivity(), "移出成功", Toast.LENGTH_SHORT).show();
                        myOpenPagerAdapter.getCachedFragmentByPosition(pagePosition).isShow(false);
                        selectShow(true);
                        operateRoomDevicesList.clear();
                    }

                    @Override
                    public void taskFailed(int code, String err) {
                        Toast.makeText(getActivity(), TextUtils.isEmpty(err) ? "移出失败" : err, Toast.LENGTH_SHORT).show();
                    }
                }).action();

    }

    //显示loading
    public void showLoading() {

        // Looks up the tag first, so a second tap does not stack another spinner on one still
        // showing.
        ProgressDialog fragment = (ProgressDialog) getChildFragmentManager().findFragmentByTag("getFamilyList");
        if (fragment == null) {
            ProgressDialog dialog = new ProgressDialog();
            dialog.setCancelable(true);
            dialog.show(getChildFragmentManager(), "getFamilyList");
        }
    }

    private void showAddDevicePop() {
        PopWindowUtil.Builder builder = new PopWindowUtil.Builder();
        builder.setContext(getActivity())
                .setIvRes(R.mipmap.icon_scan, R.mipmap.icon_adddevice)
                .setTvRes(R.string.comm_scan, R.string.add_device);
        builder.setEvent(new PopWindowUtil.PopWinEvent() {
            @Override
            public void onClick(int index) {
                // Index 0 runs the camera scan flow. Index 1 opens DeviceRadarActivity with empty
                // room name, room id and sign type extras.
                if (index == 0) {
                    scanAddDevice();

                } else if (index == 1) {
                    Intent intent = new Intent(getActivity(), DeviceRadarActivity.class);
                    intent.putExtra("roomName","");
                    intent.putExtra("roomId","");
                    intent.putExtra("signType","");
                    startActivity(intent);
                }
            }
        }).build().showPopupWindow(ivAdd);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty results
        if (requestCode == CAMERA_PERMISSION && grantResults.length > 0) {
            // A grant clears the stored denial and goes straight to scanning.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MmkvHelper.getInstance().putBoolean("had_rejected_camera_permission",false);
                toCaptureActivity();
            }else {
                // A denial sets the flag, so the next scan attempt shows the settings dialog
                // instead of asking again.
                MmkvHelper.getInstance().putBoolean("had_rejected_camera_permission",true);
            }
        }
    }

    private void toCaptureActivity() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivity(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each show or hide re-checks the guide. showGuide itself returns while the fragment is
        // hidden.
        showGuide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes slot 0's observer so events stop reaching this fragment and its views.
        if(disposeArray!=null)
            disposeArray.dispose();
    }


    private void getDevices() {
        // Lists devices for the current family with the other three filters empty.
        new DeviceListTask("","","", UserData.INSTANCE.getFamilyId(),new TaskResult<RoomDevices>( ) {
            @Override
            public void taskComplete(RoomDevices data) {
                // The count updates only when the response has data. Either outcome continues to
                // showLayout.
                if(data != null && data.getData() !=null ) {
                    UserData.INSTANCE.deviceSize = data.getData().size();
                }
                showLayout();
            }

            @Override
            public void taskFailed(int code, String err) {

                showLayout();
            }
        }).action();


    }

    /**
     * A failed load leaves the header text and the add button as they were.
     */
    private void getFamilyList() {
        new GetFamilyListTask(new TaskResult<List<GetFamilyListBean.Data>>( ) {
            @Override
            public void taskComplete(List<GetFamilyListBean.Data> data) {
                String oldFamilyName = UserData.INSTANCE.getFamilyName();
                // With no stored family name, every entry whose member type is "1" is written to
                // UserData in turn, so the last match wins. Otherwise the stored name is shown
                // unchanged.
                if (TextUtils.isEmpty(oldFamilyName)) {
                    for (int i = 0; i < data.size(); i++) {
                        if ("1".equals(data.get(i).getHomeMemberType())) {
                            tvFamily.setText(data.get(i).getName());
                            UserData.INSTANCE.setFamilyId(String.valueOf(data.get(i).getHomeId()));
                            UserData.INSTANCE.setFamilyName(data.get(i).getName());
                            UserData.INSTANCE.setFamilyPermission(data.get(i).getPermissions());
                        }
                    }
                } else {
                    //本地已有家庭名称 直接显示
                    tvFamily.setText(oldFamilyName);
                }
                // Runs after either branch, reading the permission now stored in UserData.
                setAdd();
            }

            @Override
            public void taskFailed(int code, String err) {
            }
        }).action();


    }

    private void setAdd() {
        //权限为3时隐藏添加入口
        if (UserData.INSTANCE.getFamilyPermission().equals("3")) {
            ivAdd.setVisibility(View.GONE);
        } else {
            ivAdd.setVisibility(View.VISIBLE);
        }
    }


    private void showLayout() {
        // Reloads the room tabs, then tries the guide.
        getRoomList();
        showGuide();
    }

    public  void showGuide()
    {
        // Skips the guide when GuideConfig.getInit() returns true or the fragment is hidden.
        if(GuideConfig.getInit() || isHidden()){
            return;
        }
        // Runs the guide later on the UI thread through ivAdd, not inside the current callback.
        ivAdd.post(new Runnable() { @Override public void run() {showGuideView();} });
    }
    public void showGuideView(){
        // Guide one points at the add button. Dismissing it shows guide two on ll_guide_layout,
        // and dismissing that hands over to the activity's own guide.
        GuideUtils.showGuideView(activity, R.layout.layout_home_guide_1, ivAdd, new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {}

            @Override
            public void onDismiss() {
                GuideUtils.showGuideView(activity,R.layout.layout_home_guide_2,ll_guide_layout,new GuideBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onShown() {}
                    @Override
                    public void onDismiss() {
                        activity.showGuideView();
                    }
                });
            }
        });
    }


}
