/*
 * Lets the user write a new message-board note or edit an existing one, each with a title and a
 * body. The launch extras choose the mode: a BoardMessage under EXTRA_KEY_DATA means editing,
 * which also shows the delete button; otherwise a new note is created. On save, an empty title is
 * filled from the start of the body. The note then goes to MessageViewModel through addData or
 * editData, and the screen closes. A touch on the window's decor view hides the keyboard of
 * whichever field last changed text.
 */
package com.ds.dsll.activity.d8.board;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.activity.d8.board.data.BoardMessage;
import com.ds.dsll.rtc.util.DisplayUtil;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.Utils;

public class TextEditActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_KEY_DATA = "key_data";
    public static final String EXTRA_KEY_POSITION = "key_position";

    public EditText msgEt;
    public EditText titleEt;
    public TextView delete_btn;
    public TextView save_btn;
    public BoardMessage boardMessage;
    public boolean isEdit = false;
    /**
     * Read from the launch intent together with p2pId, and passed unchanged to every
     * MessageViewModel call made here.
     */
    public String identify = "";
    /**
     * Defaults to 0 when the extra is absent, and is used only by editData.
     */
    public int position;
    public String p2pId;


    /**
     * Set to true by title edits and false by body edits, so it tracks the last field whose text
     * changed. setDataToView sets the title and then the body, so after loading an existing note
     * it is false.
     */
    public boolean editTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_edit);
        initView();
        Utils.fullScreen(this, true);
        // Runs after initView because it needs boardMessage and the views looked up there.
        setDataToView();
    }

    private void initView() {
        View statusHeightView = findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusHeightView.getLayoutParams();
        // Stretches the placeholder view to the status bar height so the content starts below the
        // status bar.
        layoutParams.height = Utils.getStatusBarHeight(this);
        identify = getIntent().getStringExtra("identify");
        p2pId = getIntent().getStringExtra("p2pId");
        boardMessage = (BoardMessage) getIntent().getSerializableExtra(EXTRA_KEY_DATA);
        position = getIntent().getIntExtra(EXTRA_KEY_POSITION, 0);
        // The mode depends only on whether the extra was present. Nothing in the text decides it.
        if (null != boardMessage) {
            isEdit = true;
        }
        findViewById(R.id.bar_back).setOnClickListener(this);
        TextView barTitle = findViewById(R.id.bar_title);
        barTitle.setOnClickListener(this);
        barTitle.setText("编辑留言板");
        titleEt = findViewById(R.id.edit_title);
        titleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editTitle = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        msgEt = findViewById(R.id.edit_body);
        msgEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editTitle = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Returning true consumes every touch that reaches the decor view. Only ACTION_DOWN hides
        // the keyboard.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.d("pcm", "onTouch");
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (editTitle) {
                        DisplayUtil.hideSoftKeyboard(titleEt);
                    } else {
                        DisplayUtil.hideSoftKeyboard(msgEt);
                    }
                }
                return true;
            }
        });
        delete_btn = findViewById(R.id.delete_btn);
        save_btn = findViewById(R.id.save_btn);
        delete_btn.setOnClickListener(this);
        save_btn.setOnClickListener(this);
    }


    private void setDataToView() {
        if (null != boardMessage) {
            titleEt.setText(boardMessage.getTitle());
            msgEt.setText(boardMessage.getMsg());
            // The delete button shows only for an existing note, so the delete branch in onClick
            // always has a non-null boardMessage.
            delete_btn.setVisibility(View.VISIBLE);
            save_btn.setVisibility(View.VISIBLE);
        } else {
            delete_btn.setVisibility(View.GONE);
            save_btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the bar title closes the screen just like the back button.
            case R.id.bar_title:
            case R.id.bar_back:
                finish();
                break;
            case R.id.delete_btn:
                // The numeric message id is turned into a string by concatenating it with "".
                MessageViewModel.getInstance().delete(boardMessage.getMsgId() + "", identify, p2pId);
                finish();
                break;
            case R.id.save_btn:
                String msg = msgEt.getText().toString().trim();
                String title = titleEt.getText().toString().trim();
                // The title is filled in before the emptiness check. So a non-empty body always
                // yields a non-empty title, and the toast appears only when both fields are empty.
                title = getTitle(title, msg);
                if (!isEdit) {
                    // Only new notes are checked for emptiness. An edit can save an empty title
                    // and body.
                    if (TextUtils.isEmpty(title) && TextUtils.isEmpty(msg)) {
                        Toast.makeText(this, "没有输入任何留言", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MessageViewModel.getInstance().addData(title, identify, msg, "", "", p2pId);
                    finish();
                } else {
                    // Updates the deserialized message in place and hands it to editData along
                    // with the list position from the intent.
                    boardMessage.setMsg(msg);
                    boardMessage.setTitle(title);
                    MessageViewModel.getInstance().editData(position, boardMessage, "", p2pId);
                    finish();
                }
                break;
        }
    }

    /**
     * Returns the title if it is non-empty, otherwise the first 10 chars of the body. For example,
     * an empty title with body "Hello world again" gives "Hello worl". Body "Hi" gives "Hi", and
     * both empty gives "".
     */
    private String getTitle(String title, String msg) {
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(msg)) {
                return "";
            }
            if (msg.length() > 10) {
                return msg.substring(0, 10);
            } else {
                return msg;
            }
        }
        return title;
    }

}
