/*
 * Manages the local users of a device in the list provided by BaseListActivity. setView loads all
 * users and either shows the empty state or fills UserAdapter; adding, renaming, enabling or
 * disabling, and deleting a user each send one request and then call setView to reload. Each kind
 * of request owns a fixed slot in disposeArray (0 load, 1 add, 2 status, 3 delete, 4 rename),
 * which is set when subscribing and disposed in its completion callback. Every request sends the
 * token and, where needed, the deviceId read in initData.
 */
package com.ds.dsll.product.d8.ui.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.ui.BaseListActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.AddD8UserBean;
import com.ds.dsll.module.http.bean.request.UpdateD8User;
import com.ds.dsll.module.http.bean.response.D8UsersBean;
import com.ds.dsll.module.http.bean.response.Response;

public class UserActivity extends BaseListActivity {


    public String token, deviceId;
    public UserAdapter userAdapter;
    /**
     * Five slots, one per request kind; setting a slot again replaces that kind's previous
     * subscription.
     */
    public final DisposeArray disposeArray = new DisposeArray(5);

    /**
     * Fetches all users of deviceId and redraws the list; called for the first load and after
     * every change.
     */
    private void setView() {
        disposeArray.set(0, HttpContext.apply(
                HttpContext.getApi().getD8AllUsers(deviceId, token))
                .subscribeWith(new RespObserver<D8UsersBean>() {
                    @Override
                    public void onCompleted(int requestId, D8UsersBean response) {
                        disposeArray.dispose(0);
                        // A null response, null data or an empty list all show the empty state,
                        // whose action button leads to addUser through handleClick.
                        if (null == response || null == response.data || response.data.size() <= 0) {
                            setEmpty("暂无设备使用者，请添加", "添加使用者");
                        } else {
                            // Switches the base list out of the empty state before the adapter
                            // receives the rows.
                            setList();
                            userAdapter.setData(response.data);
                        }
                    }
                }));
    }

    private void addUser() {
        // At most 10 users are allowed: with 10 rows already shown the warning dialog opens, with
        // 9 the input dialog opens.
        if (userAdapter.getItemCount() >= 10) {
            TextDialog textDialog = new TextDialog();
            textDialog.setTitle(R.string.add_user_warn);
            textDialog.setBottomAction(new int[]{R.string.comm_sure});
            textDialog.show(getSupportFragmentManager(), "addWarn");
        } else {
            InputDialog inputDialog = new InputDialog();
            inputDialog.setTitle(R.string.add_d8_user);
            inputDialog.setHitStr(getString(R.string.input_nick_tips));
            inputDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_add});
            inputDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                @Override
                public void onLeft() {

                }

                @Override
                public void onRight() {
                    String str = inputDialog.getInputStr();
                    // Empty input is ignored and no request is sent.
                    if (!TextUtils.isEmpty(str)) {
                        AddD8UserBean user = new AddD8UserBean(deviceId, str);
                        disposeArray.set(1, HttpContext.apply(
                                HttpContext.getApi()
                                        .addD8User(user, token))
                                .subscribeWith(new RespObserver<Response>() {
                                    @Override
                                    public void onCompleted(int requestId, Response response) {
                                        disposeArray.dispose(1);
                                        // The list reloads only on code 0, unlike status and
                                        // delete, which reload on any response.
                                        if (response.code == 0) {
                                            setView();
                                        }
                                    }
                                }));
                    }
                }
            });
            inputDialog.show(mFragmentManager, "addD8User");
        }
    }

    /**
     * enable is sent exactly as given; the adapter callback maps a true switch to 0 and false to
     * 1.
     */
    private void updateUserStatus(int userId, int enable) {
        disposeArray.set(2, HttpContext.apply(
                HttpContext.getApi()
                        .updateUserStatus(userId, enable, token))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int requestId, Response response) {
                        disposeArray.dispose(2);
                        // Reloading whatever the response makes the switch show the state the
                        // server returns.
                        setView();
                    }
                }));
    }

    private void deleteUser(int userId) {
        disposeArray.set(3, HttpContext.apply(
                HttpContext.getApi()
                        .deleteD8User("" + userId, token))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int requestId, Response response) {
                        disposeArray.dispose(3);
                        setView();
                    }
                }));
    }

    /**
     * Opens the same input dialog as adding, but Save sends the new nickname together with the
     * user id.
     */
    private void updateUser(int userId) {
        InputDialog inputDialog = new InputDialog();
        inputDialog.setTitle(R.string.edit_d8_user);
        inputDialog.setHitStr(getString(R.string.input_nick_tips));
        inputDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_save});
        inputDialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                String str = inputDialog.getInputStr();
                if (!TextUtils.isEmpty(str)) {
                    UpdateD8User updateD8User = new UpdateD8User(str, userId);
                    disposeArray.set(4, HttpContext.apply(
                            HttpContext.getApi()
                                    .updateD8User(updateD8User, token))
                            .subscribeWith(new RespObserver<Response>() {
                                @Override
                                public void onCompleted(int requestId, Response response) {
                                    disposeArray.dispose(4);
                                    if (response.code == 0) {
                                        setView();
                                    }
                                }
                            }));
                }
            }
        });
        // Uses the same fragment tag as the add dialog.
        inputDialog.show(mFragmentManager, "addD8User");
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        setView();
    }

    @Override
    public void initData() {
        super.initData();
        token = UserData.INSTANCE.getToken();
        deviceId = getIntent().getStringExtra("deviceId");
    }

    @Override
    public void initView() {
        super.initView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        userAdapter = new UserAdapter();
        userAdapter.setCallback(new UserAdapter.Callback() {
            @Override
            public void changeStatus(int userId, boolean status) {
                // A switch turned on sends 0 and one turned off sends 1.
                updateUserStatus(userId, status ? 0 : 1);
            }

            @Override
            public void update(int userId) {
                updateUser(userId);
            }

            @Override
            public void delete(int userId) {
                deleteUser(userId);
            }
        });
        recyclerView.setAdapter(userAdapter);

        TextView tv = findViewById(R.id.center_text_view);
        // The title is the third entry of the settings array.
        tv.setText(getResources().getStringArray(R.array.d8_settings)[2]);
        TextView txtRight = findViewById(R.id.txt_right);
        txtRight.setText(R.string.comm_add);
        txtRight.setTextColor(0xff0090ff);
        txtRight.setOnClickListener(this);
        txtRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            // Both the empty-state action and the title-bar "add" text open the same add flow,
            // including the 10-user check.
            case R.id.empty_action:
            case R.id.txt_right:
                addUser();
                break;
        }
    }
}
