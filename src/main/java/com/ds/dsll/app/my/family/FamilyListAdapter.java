/*
 * Backs the family list: each row shows a home's name, tag and address, with taps that open the
 * member, name, room and address screens, and a button that deletes or leaves the home. setData
 * replaces all rows at once. removeItem confirms in a TextDialog, calls deleteHome or exitHome,
 * and on code 0 passes the row to delete. delete removes the row, moves the saved current family
 * in UserData to another home when the removed one was current, and then sends event 608. The
 * token and user id are read once in the constructor.
 */
package com.ds.dsll.app.my.family;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.RoomManagerActivity;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.GetFamilyListBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.utis.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class FamilyListAdapter extends RecyclerView.Adapter<FamilyListAdapter.ViewHolder> {

    /**
     * Rows in display order. removeItem and delete index straight into this list, so it must stay
     * in step with the notify calls.
     */
    public final List<GetFamilyListBean.Data> list = new ArrayList<>();
    /**
     * Copied from UserData when the adapter is built, so later changes there are not seen by this
     * adapter.
     */
    public final String token;
    public final String userId;
    public final DisposeArray disposeArray = new DisposeArray(2);
    public final AppCompatActivity activity;


    public FamilyListAdapter(AppCompatActivity activity) {
        final UserData userData = UserData.INSTANCE;
        token = userData.getToken();
        userId = userData.getUserId();
        this.activity = activity;
    }

    /**
     * pos is the row's adapter position at click time. The callbacks keep the row's data object
     * rather than pos, because the list may shift while the dialog is open or the request is
     * running.
     */
    private void removeItem(int pos) {
        final GetFamilyListBean.Data data = list.get(pos);
        final TextDialog dialog = new TextDialog();
        // Permission "1" owns the home and deletes it; others leave it
        if ("1".equals(data.getPermissions())) {
            dialog.setTitle(R.string.delete_home_tips_title);
            dialog.setDesc(R.string.delete_home_tips_desc);
            dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
            dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                @Override
                public void onLeft() {

                }

                @Override
                public void onRight() {
                    // A one-element array lets the observer reach the Disposable returned by
                    // subscribeWith, since a captured local must be effectively final and has no
                    // value yet when the observer is built.
                    final Disposable[] request = new Disposable[1];
                    request[0] = HttpContext.apply(HttpContext.getApi().deleteHome(data.getHomeId(), token))
                            .subscribeWith(new RespObserver<Response>() {
                                @Override
                                public void onCompleted(int taskId, Response result) {
                                    request[0].dispose();
                                    if (result != null && result.code == 0) {
                                        // indexOf finds the row at its current position, not the
                                        // one it had when the dialog opened, and yields -1 if the
                                        // row is no longer in the list.
                                        delete(list.indexOf(data));
                                    } else if (result != null) {
                                        ToastUtil.show(activity, result.msg);
                                    }
                                }
                            });
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "deleteHome");
        } else {
            // Permission "2" and any other non-"1" value get different exit wording, but both call
            // exitHome with this user's id.
            if ("2".equals(data.getPermissions())) {
                dialog.setTitle(R.string.exit_home_tips);
            } else {
                dialog.setTitle(R.string.exit_home_user_tips);
            }
            dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
            dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                @Override
                public void onLeft() {
                }

                @Override
                public void onRight() {
                    final Disposable[] request = new Disposable[1];
                    request[0] = HttpContext.apply(HttpContext.getApi().exitHome(data.getHomeId(), userId, token))
                            .subscribeWith(new RespObserver<Response>() {
                                @Override
                                public void onCompleted(int taskId, Response result) {
                                    request[0].dispose();
                                    if (result != null && result.code == 0) {
                                        delete(list.indexOf(data));
                                    }
                                }
                            });
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "exitHome");
        }
    }


    /**
     * With pos -1, list.get throws before the range check, so the catch ends the call without
     * removing a row or sending the event.
     */
    public void delete(int pos) {
        // Any exception leaves the list untouched and sends no event.
        try {
            // If the current family is removed, switch to a family of member type "1"
            if (String.valueOf(list.get(pos).getHomeId()).equals(UserData.INSTANCE.getFamilyId())) {
                // The loop does not stop at the first match, so when several homes have member
                // type "1" the last one in the list becomes current. When none match, UserData
                // keeps the removed home's id.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getHomeMemberType().equals("1")) {
                        UserData.INSTANCE.setFamilyId(String.valueOf(list.get(i).getHomeId()));
                        UserData.INSTANCE.setFamilyName(list.get(i).getName());
                        UserData.INSTANCE.setFamilyPermission(list.get(i).getPermissions());
                    }
                }
            }
            if (pos != -1 && list.size() > pos) {
                list.remove(pos);
                // notifyItemRemoved animates the gap, and the range change rebinds the rows from
                // pos onward so their views match the shifted data.
                notifyItemRemoved(pos);
                notifyItemRangeChanged(pos, list.size());
            }
            // Event 608 is the same event FamilyManagerActivity sends after a home is created.
            EventBus.send(new EventInfo(608));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Clears first and then copies the given rows; a null argument makes addAll throw after the
     * list is already empty.
     */
    public void setData(List<GetFamilyListBean.Data> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Looks up a row's views once per inflated item_family view, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView familyNameTv;
        public TextView positionEt;
        public TextView tagTv;
        public TextView btnTv;
        public RelativeLayout memberLayout;
        public RelativeLayout nameLayout;
        public RelativeLayout roomLayout;
        public View divider;
        public View divider1;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            familyNameTv = itemView.findViewById(R.id.family_name);
            positionEt = itemView.findViewById(R.id.position_input);
            tagTv = itemView.findViewById(R.id.family_tag);
            btnTv = itemView.findViewById(R.id.exit_family);
            memberLayout = itemView.findViewById(R.id.member_layout);
            nameLayout=itemView.findViewById(R.id.name_layout);
            divider = itemView.findViewById(R.id.divider);
            divider1 = itemView.findViewById(R.id.divider1);
            roomLayout = itemView.findViewById(R.id.room_layout);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final GetFamilyListBean.Data data = list.get(position);
        holder.tagTv.setText(data.getHomeTag());
        // The tag background is reset on every bind because a recycled holder keeps the background
        // set for the row it showed before.
        holder.tagTv.setBackgroundResource(R.drawable.new_bc_btn_blue_6);


        // Permission "1" gets the plain name and the delete label. Any other value marks the home
        // as shared and gets the exit label, and "3" also gets a different tag background.
        if ("1".equals(data.getPermissions())) {
            holder.familyNameTv.setText(data.getName());
            holder.btnTv.setText("删除家庭");
        } else {
            holder.familyNameTv.setText(data.getName() + "(共享家庭)");
            holder.btnTv.setText("退出家庭");
            if ("3".equals(data.getPermissions())) {
                holder.tagTv.setBackgroundResource(R.drawable.bc_ff4ac64b_6dp);
            }
        }
        // Homes with member type "1" hide the delete/exit button, so removeItem cannot be reached
        // from their rows.
        if ("1".equals(data.getHomeMemberType())) {
            holder.btnTv.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.btnTv.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
        }
        // Listeners are set again on each bind and read the holder's position at click time,
        // because the position passed to this bind goes stale after removals. NO_POSITION means
        // the row is being removed or the data changed before layout, and the click is then
        // ignored.
        holder.btnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int index = holder.getAbsoluteAdapterPosition();
                if (index == RecyclerView.NO_POSITION) return;
                removeItem(index);
            }
        });

        holder.memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = holder.getAbsoluteAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                final GetFamilyListBean.Data data1 = list.get(pos);
                Intent intent = new Intent(activity, FamilyMemberActivity.class);
                intent.putExtra("home_id", data1.getHomeId());
                intent.putExtra("home_role", data1.getPermissions());
                activity.startActivity(intent);
            }
        });

        holder.nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = holder.getAbsoluteAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                final GetFamilyListBean.Data data1 = list.get(pos);
                Intent intent = new Intent(activity, FamilyNameActivity.class);
                intent.putExtra("home_id", data1.getHomeId());
                intent.putExtra("home_name", data1.getName());
                intent.putExtra("home_role", data1.getPermissions());
                activity.startActivity(intent);
            }
        });
        // Both branches set visibility, so a recycled holder never keeps the room row hidden for a
        // home whose permission is not "3".
        if ("3".equals(data.getPermissions())) {
            holder.roomLayout.setVisibility(View.GONE);
            holder.divider1.setVisibility(View.GONE);
        } else {
            holder.roomLayout.setVisibility(View.VISIBLE);
            holder.divider1.setVisibility(View.VISIBLE);
        }
        holder.roomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = holder.getAbsoluteAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                final GetFamilyListBean.Data data1 = list.get(pos);
                Intent intent = new Intent(activity, RoomManagerActivity.class);
                intent.putExtra("home_id", data1.getHomeId());
                activity.startActivity(intent);
            }
        });

        holder.positionEt.setText(data.getAddress());
        // The role is passed along because FamilyAddressActivity uses it to decide whether the
        // address can be edited.
        holder.positionEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = holder.getAbsoluteAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                final GetFamilyListBean.Data data1 = list.get(pos);
                Intent intent = new Intent(activity, FamilyAddressActivity.class);
                intent.putExtra("home_id", data1.getHomeId());
                intent.putExtra("home_address", data1.getAddress());
                intent.putExtra("home_role", data1.getPermissions());
                activity.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the view itself while the
        // parent's layout params still apply.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family, parent, false);
        return new ViewHolder(itemView);
    }

}
