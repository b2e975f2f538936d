/*
 * Renders board messages in a RecyclerView and tracks a multi-select edit mode over them. The
 * adapter keeps its own list, which setData or addData replace whole. The view type comes from
 * each message's type, and the adapterType given at construction chooses between the text and
 * voice layouts and the single home summary layout. Clicks on any row are handled in the
 * ViewHolder base class: while flage is true they toggle the message's check flag and keep int_num
 * in step, then they always report to the registered listener. Holders read flage and the list
 * when binding to show and select each check box.
 */
package com.ds.dsll.old.activity.d8.board;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.d8.board.data.BoardMessage;
import com.ds.dsll.old.utis.DateUtils;
import com.ds.dsll.product.d8.ui.album.adapter.BoardImageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BoardAdapter extends RecyclerView.Adapter<BoardAdapter.ViewHolder> {

    /**
     * The adapter's own copy of the displayed messages; setData and addData copy callers' items
     * into it, and holders index it by adapter position.
     */
    public final List<BoardMessage> messageList = new ArrayList<>();

    public final Context context;
    public final int adapterType;
    public final String identify;
    public BoardImageAdapter boardImageAdapter;
    /**
     * Count of rows checked through item clicks; clicks raise or lower it by one, and the hosting
     * screen resets or sets it when edit mode or select-all changes.
     */
    public int int_num = 0;
    /**
     * Edit-mode switch: while true, clicks toggle check state and bound rows show their check box;
     * while false, clicks only reach the listener and check boxes are hidden.
     */
    public boolean flage = false;
    /**
     * 监听回调
     */
    public OnMyItemClickListener listener;

    public List<BoardMessage> getMessageList() {
        return messageList;
    }

    public BoardAdapter(final Context context, final int adapterType, final String identify) {
        this.context = context;
        this.adapterType = adapterType;
        this.identify = identify;
    }

    public void setData(final List<BoardMessage> messageList) {
        this.messageList.clear();
        this.messageList.addAll(messageList);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list exactly as setData does, so rows loaded before are dropped rather
     * than kept.
     */
    public void addData(final List<BoardMessage> messageList) {
        this.messageList.clear();
        this.messageList.addAll(messageList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        BoardMessage msg = messageList.get(position);
        if (msg.getType() == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With adapterType 0 the view type picks the text or voice layout; any other adapterType
        // ignores the view type and uses the home summary layout for all rows.
        if (adapterType == 0) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_board_item, parent, false);
                return new TextBoardViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_board_item, parent, false);
            return new VoiceBoardViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_msg_layout, parent, false);
        return new HomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BoardMessage msg = messageList.get(position);
        holder.updateView(msg);
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            LinearLayout llItemLayout = itemView.findViewById(R.id.ll_item_layout);
            RelativeLayout layout = itemView.findViewById(R.id.layout);
            // Found by the same id the subclasses use, so the click handler updates this row's
            // check box directly without waiting for a rebind.
            CheckBox check_file = itemView.findViewById(R.id.check_file);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder being removed or not yet laid out reports NO_POSITION; indexing the
                    // list with it would throw, so the click is dropped.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    BoardMessage msg = messageList.get(position);
                    // Outside edit mode neither branch changes anything, so the flag, box and
                    // count stay as they are and the click only reaches the listener. Example:
                    // with flage true and int_num 2, clicking an unchecked row checks it and sends
                    // 3.
                    if (msg.isCheck()) {
                        if (flage) {
                            msg.setCheck(false);
                            check_file.setSelected(false);
                            if (flage)
                                int_num--;
                        }
                    } else {
                        if (flage) {
                            msg.setCheck(true);
                            check_file.setSelected(true);
                            int_num++;
                        }
                    }
                    // Called on every click with no null check, so a listener must be registered
                    // before rows can be tapped; the count sent already includes this click's
                    // toggle.
                    listener.myItemClick(position, int_num);
                }
            });
        }

        public abstract void updateView(BoardMessage msg);
    }

    public class HomeViewHolder extends ViewHolder {

        public final TextView msgBody;
        public final TextView msgTime;

        public HomeViewHolder(@NonNull View itemView) {
            super(itemView);
            msgBody = itemView.findViewById(R.id.msg_body);
            msgTime = itemView.findViewById(R.id.msg_time);
        }

        @Override
        public void updateView(BoardMessage msg) {
            // Text messages show their body; any other type shows a fixed voice-message label
            // instead of content.
            if (msg.getType() == 0) {
                msgBody.setText(msg.getMsg());
            } else {
                msgBody.setText("语音留言");
            }
            msgTime.setText(DateUtils.getYearDataFormat(msg.getTime()));
        }
    }

    public class VoiceBoardViewHolder extends ViewHolder {

        public final ImageView avatarIv;
        public final TextView nickNameTv;
        public final TextView voiceDurationTv;
        public final TextView msg_time;
        public final CheckBox check_file;
        public final RelativeLayout layout;

        public VoiceBoardViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.avatar);
            nickNameTv = itemView.findViewById(R.id.nick_name);
            msg_time = itemView.findViewById(R.id.msg_time);
            voiceDurationTv = itemView.findViewById(R.id.voice_duration);
            layout = itemView.findViewById(R.id.layout);
            check_file = itemView.findViewById(R.id.check_file);
        }

        @Override
        public void updateView(BoardMessage msg) {
            nickNameTv.setText(msg.getNickName());
            msg_time.setText(DateUtils.getYearDataFormat(msg.getTime()));
            voiceDurationTv.setText(msg.getDurationDesc());
            int position = getAdapterPosition();
            // Visibility follows the adapter-wide flag, so after changing flage the screen must
            // call notifyDataSetChanged for rows already on screen to update.
            if (flage) {
                check_file.setVisibility(View.VISIBLE);
            } else {
                check_file.setVisibility(View.GONE);
            }
            // Check state is read from the list at the holder's current adapter position rather
            // than from msg, so it reflects toggles made through clicks.
            BoardMessage BoardMessage = messageList.get(position);
            check_file.setSelected(BoardMessage.isCheck());
            Glide.with(avatarIv)
                    .load(msg.getAvatar())
                    .placeholder(R.mipmap.ico_touxiang_guanli)
                    .error(R.mipmap.ico_touxiang_guanli)
                    .into(avatarIv);
        }
    }

    public class TextBoardViewHolder extends ViewHolder {

        public final ImageView avatarIv;
        public final TextView nickNameTv;
        public final TextView msgTimeTv;
        public final TextView msgTitleTv;
        public final TextView msgBodyTv;
        public final RecyclerView rvImage;
        public final CheckBox check_file;
        public final RelativeLayout layout;

        public TextBoardViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.avatar);
            nickNameTv = itemView.findViewById(R.id.nick_name);
            msgTimeTv = itemView.findViewById(R.id.msg_time);
            msgTitleTv = itemView.findViewById(R.id.msg_title);
            msgBodyTv = itemView.findViewById(R.id.msg_body);
            check_file = itemView.findViewById(R.id.check_file);
            layout = itemView.findViewById(R.id.layout);
            rvImage = itemView.findViewById(R.id.rv_image);
        }

        @Override
        public void updateView(BoardMessage msg) {
            // A new layout manager and image adapter are built on every bind, and the outer
            // boardImageAdapter field is overwritten each time, so it refers only to the row bound
            // last.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            rvImage.setLayoutManager(linearLayoutManager);
            boardImageAdapter = new BoardImageAdapter(context);
            rvImage.setAdapter(boardImageAdapter);


            nickNameTv.setText(msg.getNickName());
            msgTitleTv.setText(msg.getTitle());
            msgBodyTv.setText(msg.getMsg());
            msgTimeTv.setText(DateUtils.getYearDataFormat(msg.getTime()));
            int position = getAdapterPosition();
            if (flage) {
                check_file.setVisibility(View.VISIBLE);
            } else {
                check_file.setVisibility(View.GONE);
            }
            BoardMessage BoardMessage = messageList.get(position);
            check_file.setSelected(BoardMessage.isCheck());

            String voiceUrl = msg.getVoiceUrl();
            // With no image list the row keeps an adapter with no data; otherwise the
            // comma-separated value gives one entry per item, e.g. "a.jpg,b.jpg" gives two
            // entries.
            if (TextUtils.isEmpty(voiceUrl)) {
                rvImage.setVisibility(View.VISIBLE);
            } else {
                String[] s = voiceUrl.split(",");
                List<String> strings = new ArrayList<>();
                Collections.addAll(strings, s);
                boardImageAdapter.setData(strings);
            }
            // Clearing any pending Glide request before setting the default image stops a load
            // started for this view's previous row from replacing it later.
            if (msg.getAvatar() != null && !TextUtils.isEmpty(msg.getAvatar())) {
                Glide.with(avatarIv)
                        .load(msg.getAvatar())
                        .placeholder(R.mipmap.ico_touxiang_guanli)
                        .error(R.mipmap.ico_touxiang_guanli)
                        .into(avatarIv);
            } else {
                Glide.with(avatarIv).clear(avatarIv);
                avatarIv.setImageResource(R.mipmap.ico_touxiang_guanli);
            }
            Log.d("wzd", "msg.getAvatar():" + msg.getAvatar());

        }
    }

    /**
     * 暴露接口方法给外部调用
     */
    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 自定义的接口
     */
    public interface OnMyItemClickListener {
        /**
         * Receives the clicked adapter position and the checked count after any toggle that click
         * made.
         */
        void myItemClick(int position, int int_num);
    }
}
