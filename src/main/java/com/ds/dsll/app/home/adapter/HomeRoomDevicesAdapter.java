/*
 * Shows a room's devices as cards in a RecyclerView and handles both normal use and an edit
 * (multi-select) mode switched by setShow. In normal mode, tapping a card opens a detail screen
 * chosen from the product number, and the quick-action icon starts a call, makes a lock password
 * or opens a door guard. In edit mode the cards shake, show a select icon and report taps and long
 * presses through OnClickBack. setData replaces the list, onBindViewHolder fills each card through
 * ViewHolder.setData and then wires its listeners, and both read the shared isShow flag. The card
 * layout is fixed by mode when the adapter is built.
 */
package com.ds.dsll.app.home.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.bean.request.DeviceDetail;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.product.a8.tool.GenOfflinePwdTask;
import com.ds.dsll.product.a8.tool.GenOnlinePwdTask;
import com.ds.dsll.product.c8.task.C8OpenDoorTask;
import com.ds.dsll.product.d8.ui.call.CallTipsActivity;
import com.ds.dsll.product.lock.core.LockType;
import com.ds.dsll.product.p8.bean.P8MqttRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HomeRoomDevicesAdapter extends RecyclerView.Adapter<HomeRoomDevicesAdapter.ViewHolder> {


    /**
     * Kept as a BaseActivity, not a plain Context, because quickPwd needs its
     * getSupportFragmentManager and the door-guard success path calls its vibrator.
     */
    public final BaseActivity context;
    /**
     * Owned by the adapter and refilled by setData; every position passed to listeners or
     * callbacks indexes this list.
     */
    public final List<RoomDevices.Data> listDevices = new ArrayList<>();
    /**
     * True while in edit mode; it is read at bind time and again when a click, attach or select
     * happens.
     */
    public boolean isShow;
    /**
     * An empty string means the list covers every room, so each card shows its room name; equals
     * is called on it during binding, so it must not be null.
     */
    public final String roomId;
    /**
     * Called without a null check on long press and on edit-mode taps, so it must be set before
     * the user can touch a card.
     */
    public OnClickBack onClickBack;

    @Override
    public int getItemCount() {
        return listDevices.size();
    }

    public HomeRoomDevicesAdapter(BaseActivity context, String roomId) {
        this.context = context;
        this.roomId = roomId;
        // Chosen once here from AppContext.isBigLayout; 1 picks the big card layout and big icons,
        // 0 the normal ones, and later changes to the flag do not affect this adapter.
        mode = AppContext.isBigLayout ? 1 : 0;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not show until setData is called again; a null list throws.
     */
    public void setData(List<RoomDevices.Data> list) {
        listDevices.clear();
        this.listDevices.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnClickBack(OnClickBack onClickBack) {
        this.onClickBack = onClickBack;
    }

    public interface OnClickBack {
        void onSelectClick(int position);

        void onLongClick(int position);
    }

    /**
     * Rebinds every row so select icons, quick-action visibility and shaking all follow the new
     * mode.
     */
    public void setShow(boolean show) {
        isShow = show;
        notifyDataSetChanged();
    }

    /**
     * Holds only the shake Animation loaded most recently; each attach in edit mode overwrites it.
     */
    public Animation animation;

    /**
     * Cancels and resets that single Animation instance and does nothing if none has been loaded
     * yet.
     */
    public void stopAnimationShake() {
        if (animation != null) {
            animation.cancel();
            animation.reset();
        }
    }

    public final int mode;

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured here and used by the click, quick-action and switch listeners for this bind.
        RoomDevices.Data data = listDevices.get(position);
        holder.setData(data);
        // Recycled views may still be shaking from an earlier edit-mode bind, so the animation is
        // cleared when edit mode is off.
        if (!isShow) {
            holder.itemView.clearAnimation();
        }
        // The tag holds the attach listener added by this view's previous bind; removing it first
        // stops listeners from piling up as the view is recycled, so the tag must not be used for
        // anything else.
        if (holder.itemView.getTag() != null) {
            holder.itemView.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener) holder.itemView.getTag());
        }
        View.OnAttachStateChangeListener attachStateChangeListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                //动画 加入的时候执行的方法
                if (isShow) {
                    // A new shake is loaded on every attach, so each card that enters the screen
                    // in edit mode starts shaking.
                    animation = AnimationUtils.loadAnimation(context, R.anim.animation_shake);
                    holder.itemView.startAnimation(animation);
                } else {
                    stopAnimationShake();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
        holder.itemView.addOnAttachStateChangeListener(attachStateChangeListener);
        holder.itemView.setTag(attachStateChangeListener);

        //长按事件
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Passes the position this row had when it was bound, not one looked up at click
                // time.
                onClickBack.onLongClick(position);
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShow) {
                    // Devices whose room id is "-1" cannot be selected; the user gets a short
                    // toast and the select state is left unchanged.
                    if (listDevices.get(position).getRoomId().equals("-1")) {
                        Toast.makeText(context, "无法操作设备", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Flips the select icon in place before telling the callback; the data's
                    // select flag is not changed here.
                    holder.ivSelect.setSelected(!holder.ivSelect.isSelected());
                    onClickBack.onSelectClick(position);
                } else {

                    // The first matching test wins, so order matters: for example "camera_d8" is
                    // matched exactly before the looser startsWith and contains tests below. A
                    // product number that matches none of them does nothing.
                    if (data.getProductNo().equals("camera_d8")) {
                        ProductType.d8Detail(context, data);
                    } else if (data.getProductNo().startsWith("nas_s8")) {
                        ProductType.s8Detail(context, data);
                    } else if (ProductType.isDsLock(data.getProductNo())) {
                        ProductType.a8Detail(context, data);
                    } else if (data.getProductNo().equals("doorlock_lh01")) {
                        ProductType.h1Detail(context, data);
                    } else if (data.getProductNo().equals("doorlock_lh05")) {
                        ProductType.h5Detail(context, data);
                    } else if (data.getProductNo().equals("smokealarm_cy1") || data.getProductNo().equals("doorsensor_sd01")) {
                        ProductType.javaScriptDetail(context, data);
                    } else if (data.getProductNo().startsWith("doorguard")) {
                        ProductType.c8Detail(context, data);
                    } else if (data.getProductNo().startsWith("telephone_t8")) {
                        ProductType.t8Detail(context, data);
                    } else if (data.getProductNo().contains("camera_ipc")) {
                        ProductType.ipcDetail(context, data);
                    } else if (data.getProductNo().contains("gateway_p8")) {
                        ProductType.p8Detail(context, data);
                    } else if (data.getProductNo().startsWith("socket")) {
                        ProductType.socketDetail(context, data);
                    } else if (data.getProductNo().startsWith("switch_k8")) {
                        ProductType.switchDetail(context, data);
                    }
                }
            }
        });
        // Defers to quickAction, which branches on the product number at click time.
        holder.quickAction.setOnClickListener(v -> quickAction(data));
        //开关监听
        holder.quickSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开关
                P8MqttRequest p8MqttRequest = new P8MqttRequest("controlCmd", System.currentTimeMillis());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceId", data.getDeviceId());
                jsonObject.put("commandType", "switch");
                jsonObject.put("commandParms", holder.quickSwitch.isChecked() ? "1" : "0");
                p8MqttRequest.setData(jsonObject.toString());
                // With no MQTT connection the command is not sent, and the switch keeps its
                // toggled position.
                if (AppContext.getMqtt() != null) {
                    // The topic includes this device's gateway P2P id, so the command goes to that
                    // gateway.
                    AppContext.getMqtt().sendMqttMsg("gateway/p8/" + data.gatewayDeviceP2PId + "/cmd", p8MqttRequest.getRequestString());
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Mode 0 inflates the normal card and anything else inflates the big card; both layouts
        // must contain every view id that ViewHolder looks up.
        if (mode == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_device, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_big_home_device, parent, false);
        }
        return new ViewHolder(view);
    }

    /**
     * camera_d8 and telephone_t8, both matched exactly here, open the call screen with type 0 and
     * type 1; locks go to quickPwd; door guards open the door behind a progress dialog. Any other
     * product does nothing.
     */
    private void quickAction(RoomDevices.Data data) {
        if (data.getProductNo().equals("camera_d8")) {
            Intent intent = new Intent(context, CallTipsActivity.class);
            intent.putExtra("p2pId", data.getP2pid());
            intent.putExtra("userId", UserData.INSTANCE.getUserId());
            intent.putExtra("type", 0);
            context.startActivity(intent);
        } else if (data.getProductNo().equals("telephone_t8")) {
            Intent intent = new Intent(context, CallTipsActivity.class);
            intent.putExtra("p2pId", data.getP2pid());
            intent.putExtra("userId", UserData.INSTANCE.getUserId());
            intent.putExtra("type", 1);
            context.startActivity(intent);
        } else if (ProductType.isDsLock(data.getProductNo())) {
            quickPwd(data);
        } else if (data.getProductNo().startsWith("doorguard")) {
            // Cancelable so the user can close it; both task callbacks dismiss it too.
            MyProgressDialog dialog = new MyProgressDialog(context, R.style.dialog_progress);
            dialog.setCancelable(true);
            dialog.show();
            // The last argument is true only when the product number is exactly "doorguard_c8d".
            new C8OpenDoorTask(data.getSn(), new TaskResult() {
                @Override
                public void taskComplete(Object result) {
                    dialog.dismiss();
                    Toast.makeText(context, "开启门禁成功", Toast.LENGTH_SHORT).show();
                    context.vibrator();
                }

                @Override
                public void taskFailed(int errorCode, String msg) {
                    dialog.dismiss();
                    Toast.makeText(context, "开启门禁失败", Toast.LENGTH_SHORT).show();
                }
            }, "doorguard_c8d".equals(data.getProductNo())).action();
        }
    }

    private void quickPwd(RoomDevices.Data data) {
        // The lock's identify value, lower-cased, is passed to the password tasks as the P2P id; a
        // null identify throws before the dialog is shown.
        String p2pId = data.getIdentify().toLowerCase();
        MyProgressDialog dialog = new MyProgressDialog(context, R.style.dialog_progress);
        dialog.setCancelable(true);
        dialog.show();
        // Shared by both password paths. It closes the dialog on both outcomes and shows the
        // task's message only on failure.
        TaskResult<String> taskResult = new TaskResult<String>() {
            @Override
            public void taskFailed(int errorCode, String msg) {
                dialog.dismiss();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void taskComplete(String result) {
                dialog.dismiss();
            }
        };
        // LockType.offLinePwd decides whether this product gets a locally made offline password or
        // one made through the cloud.
        if (LockType.offLinePwd(data.getProductNo())) {
            //生成离线密码
            String bleBindKey = data.getBleBindKey();
            if (TextUtils.isEmpty(bleBindKey)) {
                DeviceDetail deviceDetail = new Gson().fromJson(data.getData(), DeviceDetail.class);
                if (deviceDetail != null) {
                    bleBindKey = deviceDetail.bleBindKey;
                }
            }
            // The offline task runs only when one of the two sources gave a non-empty key.
            if (!TextUtils.isEmpty(bleBindKey)) {
                GenOfflinePwdTask genOfflinePwdTask =
                        new GenOfflinePwdTask(context.getSupportFragmentManager(), bleBindKey, data.getMac(), p2pId,
                                data.getDeviceId(),
                                data.getName(), data.getProductNo(), taskResult);
                genOfflinePwdTask.action();
            }
        } else {
            //生成云端密码
            GenOnlinePwdTask genOnlinePwdTask =
                    new GenOnlinePwdTask(context.getSupportFragmentManager(), data.getDeviceId(),
                            p2pId,
                            data.getName(), data.getProductNo(), taskResult);
            genOnlinePwdTask.action();
        }
    }

    /**
     * Caches the card's views. setData resets every view it touches on each bind, because holders
     * are reused for other devices.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvName;
        public final TextView tvRoom;
        public final ImageView ivImage;
        public final ImageView ivSelect;
        public final ImageView quickAction;
        public final ImageView powerIv;
        public final TextView statusTv;
        public final View ivLine;
        public final TextView shareTagTv;
        /**
         * Shown only for "gateway_relay" devices; its listener is set in onBindViewHolder.
         */
        public final Switch quickSwitch;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvRoom = itemView.findViewById(R.id.tv_room);
            ivImage = itemView.findViewById(R.id.iv_image);
            ivSelect = itemView.findViewById(R.id.iv_select);
            quickAction = itemView.findViewById(R.id.quick_action);
            powerIv = itemView.findViewById(R.id.power);
            statusTv = itemView.findViewById(R.id.status);
            ivLine = itemView.findViewById(R.id.iv_line);
            shareTagTv = itemView.findViewById(R.id.home_tag);
            quickSwitch = itemView.findViewById(R.id.quick_switch);
        }

        public void setData(RoomDevices.Data data) {
            tvName.setText(data.getName());
            shareTagTv.setText(data.getHomeShareTag());
            // Hidden first so a recycled card never keeps a switch from another device.
            quickSwitch.setVisibility(View.GONE);
            if (TextUtils.isEmpty(data.roomName)) {
                // A device with no room name is labelled "未分配".
                tvRoom.setText("未分配");
            } else {
                tvRoom.setText(data.roomName);
            }
            // Only the status "0" counts as offline; any other value, null included, shows the
            // card as online with an enabled quick action and a battery icon.
            if ("0".equals(data.getDeviceStatus())) {
                statusTv.setTextColor(0x4D232B3B);
                statusTv.setText("离线");
                quickAction.setEnabled(false);
                powerIv.setVisibility(View.GONE);
            } else {
                statusTv.setTextColor(0xFF0090FF);
                statusTv.setText("在线");
                quickAction.setEnabled(true);
                powerIv.setVisibility(View.VISIBLE);
            }
            // Edit mode shows the select icon from the data's own select flag and hides the quick
            // action. INVISIBLE keeps its space, so the card layout does not shift.
            if (isShow) {
                ivSelect.setVisibility(View.VISIBLE);
                ivSelect.setSelected(data.isSelect());
                quickAction.setVisibility(View.INVISIBLE);
            } else {
                ivSelect.setVisibility(View.GONE);
                quickAction.setVisibility(View.VISIBLE);
            }
            Glide.with(context).load(data.getPic()).into(ivImage);
            // These branches run after the edit-mode step, so in edit mode they only change the
            // icon and never make the quick action visible again. They can also hide the battery
            // icon that was shown for online devices.
            if (data.getProductNo().equals("camera_d8")) {
                if (mode == 1) {
                    quickAction.setImageResource(R.drawable.big_video_drawable);
                } else {
                    quickAction.setImageResource(R.drawable.video_drawable);
                }
            } else if (data.getProductNo().startsWith("nas_s8") || data.getProductNo().startsWith("telephone_t8")) {
                quickAction.setVisibility(View.INVISIBLE);
                powerIv.setVisibility(View.GONE);
            } else if (ProductType.isDsLock(data.getProductNo())) {
                if (mode == 1) {
                    quickAction.setImageResource(R.drawable.big_key_lock_drawable);
                } else {
                    quickAction.setImageResource(R.drawable.key_lock_drawable);
                }
            } else if (data.getProductNo().equals("doorlock_lh01")) {
                quickAction.setVisibility(View.INVISIBLE);
            } else if (data.getProductNo().equals("doorlock_lh05")) {
                quickAction.setVisibility(View.INVISIBLE);
            } else if (data.getProductNo().startsWith("doorguard")) {
                if (mode == 1) {
                    quickAction.setImageResource(R.drawable.big_open_door_drawable);
                } else {
                    quickAction.setImageResource(R.drawable.open_door_drawable);
                }
                powerIv.setVisibility(View.GONE);
            } else if (data.getProductNo().equals("smokealarm_cy1") || data.getProductNo().equals("doorsensor_sd01")
                    || data.getProductNo().contains("camera_ipc")) {
                quickAction.setVisibility(View.INVISIBLE);
            } else if (data.getProductNo().equals("gateway_relay")) {
                quickAction.setVisibility(View.INVISIBLE);
                quickSwitch.setVisibility(View.VISIBLE);
            } else {
                quickAction.setVisibility(View.INVISIBLE);
            }

            // Battery buckets: 20 or less gives icon 05, 21–39 gives 04, 40–59 gives 03, 60–79
            // gives 02, 80 and above gives 01; for example 45 gives 03, and a negative value gives
            // 05.
            int power = data.getPower();
            if (power <= 20) {
                powerIv.setImageResource(R.mipmap.lock_state_battery_05);
            } else if (power > 20 && power < 40) {
                powerIv.setImageResource(R.mipmap.lock_state_battery_04);
            } else if (power >= 40 && power < 60) {
                powerIv.setImageResource(R.mipmap.lock_state_battery_03);
            } else if (power >= 60 && power < 80) {
                powerIv.setImageResource(R.mipmap.lock_state_battery_02);
            } else {
                powerIv.setImageResource(R.mipmap.lock_state_battery_01);
            }

            // An empty roomId means the list spans rooms, so the room label and its divider are
            // shown.
            if (roomId.equals("")) {//未指定房间时显示设备所在房间
                tvRoom.setVisibility(View.VISIBLE);
                ivLine.setVisibility(View.VISIBLE);
            } else {
                tvRoom.setVisibility(View.GONE);
                ivLine.setVisibility(View.GONE);
            }

        }
    }
}
