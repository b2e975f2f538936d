/*
 * Shows the members of one home in a RecyclerView and lets the current user remove members ranked
 * below them. The host fills the list through setData. Each bound row shows avatar, nickname,
 * phone and tag, and uses the member's numeric permissions and the caller's role to decide whether
 * the remove button is visible. Tapping remove opens a confirmation dialog. On confirm, an
 * exitHome request is sent, and when the server answers with code 0 the member is found again in
 * the shared list and deleted with item-level change notifications.
 */
package com.ds.dsll.app.my.family;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.FamilyMemberBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.view.CircleImageview;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberAdapter extends RecyclerView.Adapter<FamilyMemberAdapter.ViewHolder> {

    /**
     * Backing list owned by the adapter. setData and delete are the only methods here that change
     * it, and each notifies the RecyclerView afterwards.
     */
    public final List<FamilyMemberBean.Member> data = new ArrayList<>();
    public final BaseActivity activity;
    public final String myUserId;
    public final String token;
    /**
     * Compared numerically with each member's permissions in onBindViewHolder; the remove button
     * appears only for members whose number is greater than this one.
     */
    public final int role;//当前用户角色

    /**
     * Holds the most recently started removal request; each confirmation overwrites it.
     */
    public Disposable disposable;

    public FamilyMemberAdapter(BaseActivity activity, int role) {
        this.activity = activity;
        this.role = role;
        myUserId = UserData.INSTANCE.getUserId();
        token = UserData.INSTANCE.getToken();
    }

    /**
     * index is the holder's adapter position at tap time. The member object is captured here so
     * the later deletion does not rely on that index still being valid.
     */
    private void removeItem(int index) {
        FamilyMemberBean.Member member = data.get(index);
        TextDialog dialog = new TextDialog();
        // Permission "2" selects the manager removal warning; any other value selects the ordinary
        // member warning.
        if (member.permissions.equals("2")) {
            dialog.setTitle(R.string.remove_home_manager_tips);
        } else {
            dialog.setTitle(R.string.remove_home_member_tips);
        }
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                // Each confirmed removal assigns the field again, and the completion callback
                // disposes its own request.
                final Disposable[] request = new Disposable[1];
                request[0] = HttpContext.apply(HttpContext.getApi().exitHome(member.homeId, member.userId, token))
                        .subscribeWith(new RespObserver<Response>() {
                            @Override
                            public void onCompleted(int code, Response data) {
                                request[0].dispose();
                                if (data != null && data.code == 0) {
                                    // Looks the member up again with indexOf because other
                                    // removals may have shifted positions while the request ran. A
                                    // member that is already gone gives -1, which delete ignores.
                                    delete(FamilyMemberAdapter.this.data.indexOf(member));
                                }
                            }
                        });
                disposable = request[0];
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "removeMember");
    }

    /**
     * Removes the row at index and notifies the RecyclerView; -1 and indexes at or past the end
     * are ignored.
     */
    public void delete(int index) {
        try {
            if (index != -1 && data.size() > index) {
                data.remove(index);
                notifyItemRemoved(index);
                // Rebinds the rows from index onward so they are redrawn for their new positions
                // after the shift.
                notifyItemRangeChanged(index, data.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Replaces the whole list and redraws every row; list must not be null.
     */
    public void setData(List<FamilyMemberBean.Member> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FamilyMemberBean.Member member = data.get(position);
        Glide.with(activity).load(member.pic).placeholder(R.mipmap.avatar_60).into(holder.avatarIv);
        // The current user's own row gets the " (我)" suffix after the nickname.
        if (member.userId.equals(myUserId)) {
            holder.nameTv.setText(member.nickName + " (我)");
        } else {
            holder.nameTv.setText(member.nickName);
        }
        holder.phoneTv.setText(member.mobile);
        holder.tagTv.setText(member.getHomeTag());
        // Permission "3" gets the fixed green tag drawable. Other rows restore the background the
        // layout was inflated with, which is needed because a recycled holder may still carry the
        // green one.
        if ("3".equals(member.permissions)) {
            holder.tagTv.setBackgroundResource(R.drawable.bc_ff4ac64b_6dp);
        } else {
            holder.tagTv.setBackground(holder.tagBg);
        }
        // Example: with role 2, a member with permission 3 shows the button, while members with 2
        // or 1 do not. The user's own row never shows it, and an empty permission hides it too.
        if (!TextUtils.isEmpty(member.permissions)) {
            int memberRole = Integer.parseInt(member.permissions);
            //自己不能被移除，且只有级别低于我的家庭成员才能被移除
            if (role >= memberRole || member.userId.equals(myUserId)) {
                holder.removeBtn.setVisibility(View.GONE);
            } else {
                holder.removeBtn.setVisibility(View.VISIBLE);
            }
        } else {
            holder.removeBtn.setVisibility(View.GONE);
        }
        holder.removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time rather than capturing the bound position, since
                // rows shift after deletions. NO_POSITION occurs while the holder is being removed
                // or is not laid out.
                int absoluteAdapterPosition = holder.getAbsoluteAdapterPosition();
                if (absoluteAdapterPosition != RecyclerView.NO_POSITION) {
                    removeItem(absoluteAdapterPosition);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_member, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageview avatarIv;
        public TextView nameTv;
        public TextView phoneTv;
        public TextView removeBtn;
        public TextView tagTv;
        /**
         * The tag view's background as inflated, kept so onBindViewHolder can put it back after
         * the row showed the permission-3 drawable.
         */
        public Drawable tagBg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.avatarIv = (CircleImageview) itemView.findViewById(R.id.avatar);
            this.nameTv = (TextView) itemView.findViewById(R.id.name);
            this.phoneTv = (TextView) itemView.findViewById(R.id.phone);
            this.removeBtn = (TextView) itemView.findViewById(R.id.remove_btn);
            this.tagTv = (TextView) itemView.findViewById(R.id.family_tag);
            this.tagBg = tagTv.getBackground();
        }
    }
}
