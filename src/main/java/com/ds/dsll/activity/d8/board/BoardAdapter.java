/*
 * Binds a list of board messages to a RecyclerView in one of two modes. When adapterType is 0,
 * getItemViewType maps message type 0 to view type 1 (text row) and any other type to 2 (voice
 * row), and onCreateViewHolder inflates the matching layout. Any other adapterType always uses the
 * home row layout. Every holder shares one click handler in the base ViewHolder. While flage is
 * true, that handler toggles the clicked message's check state and updates int_num. It then
 * reports the position and count to the OnMyItemClickListener. addData and setData both replace
 * the whole list and refresh all rows.
 */
package com.ds.dsll.activity.d8.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.activity.d8.board.data.BoardMessage;
import com.ds.dsll.utis.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class BoardAdapter extends RecyclerView.Adapter<BoardAdapter.ViewHolder> {
    public Context context;
    public List<BoardMessage> messageList = new ArrayList<>();
    public int adapterType;//0：文本/语音留言列表，其他：首页消息
    public OnMyItemClickListener listener;
    public String identify;
    /**
     * Running count of checked messages, changed only by item clicks while flage is true: +1 when
     * an unchecked message is checked and -1 when a checked one is unchecked. Replacing the list
     * does not recompute it.
     */
    public int int_num = 0;
    /**
     * Selection mode switch. When it is false, clicks still reach the listener but change neither
     * check states nor int_num.
     */
    public boolean flage = false;
    /**
     * Base for all three row types. Its constructor attaches the click handler, so subclasses only
     * need to find their views and implement updateView.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(@NonNull View itemView) {
            super(itemView);


            LinearLayout ll_item_layout = (LinearLayout)itemView.findViewById(R.id.ll_item_layout);
            RelativeLayout layout=(RelativeLayout)itemView.findViewById(R.id.layout);
            CheckBox check_file=(CheckBox)itemView.findViewById(R.id.check_file);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click can arrive after the row has been removed or before layout has
                    // finished. In that case there is no valid index into messageList, so the
                    // click is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    BoardMessage msg = messageList.get(position);

                    // Example: with flage true, an unchecked message and int_num 2, the click
                    // checks the message and its box and int_num becomes 3. The listener then
                    // receives (position, 3).
                    if(msg.isCheck()){
                        if (flage) {
                            msg.setCheck(false);
                            check_file.setChecked(false);
                            if (flage) {
                                int_num--;
                            }
                        }
                    }else {
                        if (flage) {
                            msg.setCheck(true);
                            check_file.setChecked(true);
                            int_num++;
                        }
                    }
                    // Called on every click that has a valid position, whatever flage is. listener
                    // is not null-checked, so setOnMyItemClickListener must be called before the
                    // first click.
                    listener.myItemClick(position,int_num);

                }
            });

        }

        /**
         * Called from onBindViewHolder with the message at the bound position, to fill the row's
         * views.
         */
        public abstract void updateView(BoardMessage message);
    }



    public class TextBoardViewHolder extends ViewHolder{
        public ImageView avatarIv;
        public TextView nickNameTv;
        public TextView msgTimeTv;
        public TextView msgTitleTv;
        public TextView msgBodyTv;

        public CheckBox check_file;
        public RelativeLayout layout;

        public TextBoardViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.avatar);
            nickNameTv = itemView.findViewById(R.id.nick_name);
            msgTimeTv = itemView.findViewById(R.id.msg_time);
            msgTitleTv = itemView.findViewById(R.id.msg_title);
            msgBodyTv = itemView.findViewById(R.id.msg_body);
            check_file=itemView.findViewById(R.id.check_file);

            layout=(RelativeLayout)itemView.findViewById(R.id.layout);

        }

        @Override
        public void updateView(BoardMessage message) {
            nickNameTv.setText(message.getNickName());
            msgTitleTv.setText(message.getTitle());
            msgBodyTv.setText(message.getMsg());
            msgTimeTv.setText(DateUtils.getYearDataFormat(message.getTime()));

            // Reads the check state through getAdapterPosition and not the message argument. A
            // checked message shows its checkbox on a blue background, and an unchecked one hides
            // the box on a white background.
            int position = getAdapterPosition();

            BoardMessage msg = messageList.get(position);
            if(msg.isCheck()){
                check_file.setVisibility(View.VISIBLE);
                layout.setBackgroundResource(R.drawable.selector_bg_text_blue_stock);
            }else {
                check_file.setVisibility(View.GONE);
                layout.setBackgroundResource(R.drawable.selector_bg_text_white_stock);
            }
            check_file.setChecked(messageList.get(position).isCheck());
        }
    }

    public class VoiceBoardViewHolder extends ViewHolder{
        public ImageView avatarIv;
        public TextView nickNameTv;
        public TextView voiceDurationTv;
        public TextView msg_time;
        public RelativeLayout layout;
        public CheckBox check_file;


        public VoiceBoardViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.avatar);
            nickNameTv = itemView.findViewById(R.id.nick_name);
            msg_time=itemView.findViewById(R.id.msg_time);
            voiceDurationTv = itemView.findViewById(R.id.voice_duration);
            layout=(RelativeLayout)itemView.findViewById(R.id.layout);
            check_file=itemView.findViewById(R.id.check_file);
        }

        @Override
        public void updateView(BoardMessage message) {
            nickNameTv.setText(message.getNickName());
            msg_time.setText(DateUtils.getYearDataFormat(message.getTime()));
            voiceDurationTv.setText(message.getDurationDesc());

            // Same check-state display as the text row, applied to the voice row's views.
            int position = getAdapterPosition();

            BoardMessage msg = messageList.get(position);
            if(msg.isCheck()){
                check_file.setVisibility(View.VISIBLE);
                layout.setBackgroundResource(R.drawable.selector_bg_text_blue_stock);
            }else {
                check_file.setVisibility(View.GONE);
                layout.setBackgroundResource(R.drawable.selector_bg_text_white_stock);
            }
            check_file.setChecked(messageList.get(position).isCheck());
        }
    }

    public class HomeViewHolder extends ViewHolder{
        public TextView msgBody;
        public TextView msgTime;

        public HomeViewHolder(@NonNull View itemView) {
            super(itemView);
            msgBody = itemView.findViewById(R.id.msg_body);
            msgTime = itemView.findViewById(R.id.msg_time);

        }

        @Override
        public void updateView(BoardMessage message) {
            // Type 0 shows the message text. Every other type shows a fixed voice-message label in
            // place of the body.
            if (message.getType() == 0){
                msgBody.setText(message.getMsg());
            }else{
                msgBody.setText("语音留言");
            }
            msgTime.setText(DateUtils.getYearDataFormat(message.getTime()));

        }
    }

    public BoardAdapter(Context context, int adapterType, String identify) {
        this.context = context;
        this.adapterType = adapterType;
        this.identify = identify;
    }

    /**
     * Clears the list before adding, so it replaces rather than appends, the same as setData.
     */
    public void addData(List<BoardMessage> data){
        messageList.clear();

        messageList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 maps to view type 1 and every other value maps to 2. onCreateViewHolder only
        // checks this mapping when adapterType is 0.
        int type = messageList.get(position).getType();
        if (type == 0){
            return 1;
        }else{
            return 2;
        }
    }

    /**
     * Returns the adapter's own list object. Changes made through it are not passed to the
     * RecyclerView until a notify call.
     */
    public List<BoardMessage> getMessageList() {
        return messageList;
    }

    public void setData(List<BoardMessage> data) {
        messageList.clear();
        messageList.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener){
        this.listener=listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BoardMessage message = messageList.get(position);
        holder.updateView(message);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        // viewType 1 gets the text layout and any other viewType gets the voice layout.
        if(adapterType==0){
            if (viewType == 1) {
                //文本留言
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_board_item, parent,false);
                return new TextBoardViewHolder(view);
            } else  {
                //语音留言
                view =LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_board_item, parent,false);
                return new VoiceBoardViewHolder(view);
            }
        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_msg_layout, parent,false);
            return new HomeViewHolder(view);
        }

    }

    /**
     * Receives the clicked position and the current int_num after the click has been handled.
     */
    public interface OnMyItemClickListener{
        void myItemClick(int position,int int_num);
    }
}
