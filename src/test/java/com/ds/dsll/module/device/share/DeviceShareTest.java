/*
 * Robolectric tests that drive device sharing through DeviceShareActivity and
 * A8SharingMemberInformationActivity against the CloudServer test server. setUp signs in the admin
 * and adds lock L1 to the admin's first home. Each test opens the share screen through open(),
 * then works through the screen's clicks and dialogs. It checks the result three ways: in the
 * toasts, in the adapter count and in HomeApi.deviceShares, the share list the server keeps.
 * waitFor lets background work finish and drains the main looper between checks, so replies posted
 * back to the UI thread are applied before each assertion.
 */
package com.ds.dsll.module.device.share;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.HomeFixtures;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.request.UserBean;
import com.ds.dsll.module.http.bean.response.LoginUserBean;
import com.ds.dsll.old.activity.a8.A8SharingMemberInformationActivity;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.HomeApi;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a device with a phone number, the sharers listed, removed by the admin, or leaving. */
@RunWith(RobolectricTestRunner.class)
public class DeviceShareTest {
    /**
     * Server whose data the tests seed (users, devices) and read back after each action.
     */
    private CloudServer cloud;
    private CloudData.User me;
    /**
     * JSON of the lock L1. acceptedShare puts it in the share record, and aSharerLeavesTheDevice
     * copies it into the sharer's home.
     */
    private JsonObject lock;

    @Before
    public void setUp() throws Exception {
        // The admin must exist before homesOf(me) is read on the next lines.
        me = SignedIn.as("13800000001");
        cloud = CloudServer.shared();
        // Adds L1 to the admin's first home; open() asks for deviceId "L1" so the screen finds
        // this device.
        lock = HomeFixtures.device(cloud.data.homesOf(me).get(0), null, "L1", "前门", "A8PRO");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 150 rounds of 60 ms, about 9 seconds, stopping early once the condition holds.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            // Runs the main-thread tasks that background replies have posted, so the UI reflects
            // them.
            ShadowLooper.idleMainLooper();
        }
        // A condition still false after the last round fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    /** As the A8 settings open it: the device of a home ("1") or one shared with the user ("0"). */
    private static DeviceShareActivity open(String homeFlag) throws InterruptedException {
        // Empty sharer_userId in both modes; home_flag is "1" for the admin view and "0" for a
        // sharer's view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceShareActivity.class)
                .putExtra("deviceId", "L1").putExtra("home_flag", homeFlag).putExtra("sharer_userId", "");
        // setup() drives the activity through create, start and resume, so its initial loading
        // starts.
        DeviceShareActivity activity = Robolectric.buildActivity(DeviceShareActivity.class, intent).setup().get();
        // Both modes fill this label once the member list has loaded, so assertions after open()
        // see loaded data.
        waitFor(() -> activity.userCountTv.getText().toString().startsWith("设备共享成员"));
        return activity;
    }

    private static void typeInShareDialog(DeviceShareActivity activity, String phone) {
        // The commit button opens the phone-number dialog; getLatestDialog picks it as the newest
        // dialog shown.
        activity.commitTv.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_phone)).setText(phone);
        dialog.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void sharedWithAPhoneNumberTheSharerIsListed() throws Exception {
        // The number must belong to an account, unlike 13900000009 in the next test, or the share
        // is refused.
        CloudData.User other = cloud.data.addUser("13800000002");
        DeviceShareActivity activity = open("1");
        // The admin line shows the signed-in user's mobile.
        assertEquals("13800000001", activity.adminTv.getText().toString());
        assertEquals("设备共享成员（0）", activity.userCountTv.getText().toString());

        typeInShareDialog(activity, "13800000002");
        // Poll until the adapter holds the new sharer; the request completes off the main thread.
        waitFor(() -> activity.equipmentShareAdapter.getItemCount() == 1);
        assertEquals("邀请成功，等待对方同意", ShadowToast.getTextOfLatestToast());
        assertEquals("设备共享成员（1）", activity.userCountTv.getText().toString());
        // The server recorded one share, addressed to the other user's id and carrying device L1.
        assertEquals(other.userId, HomeApi.deviceShares.get(0).toUserId);
        assertEquals("L1", HomeApi.deviceShares.get(0).device.get("deviceId").getAsString());
    }

    @Test
    public void aNumberTheCodeRejectsOrNoAccountHoldsIsNotShared() throws Exception {
        DeviceShareActivity activity = open("1");
        // Seven digits. The toast is checked without waiting, so this format check runs during the
        // click, and the dialog stays open for correction.
        typeInShareDialog(activity, "1380000");
        assertEquals("手机号码格式有误", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Closes the rejected dialog before the commit button opens a new one.
        ShadowDialog.getLatestDialog().dismiss();
        // Eleven digits pass the format check, but no account holds this number.
        typeInShareDialog(activity, "13900000009");
        waitFor(() -> "该账号没有注册".equals(ShadowToast.getTextOfLatestToast()));
        // The refused number left no share record behind.
        assertTrue(HomeApi.deviceShares.isEmpty());
    }

    /**
     * Seeds a share of the lock from the admin to the given user, with id 1, straight into
     * HomeApi.deviceShares. The screen then lists it without going through the invite dialog.
     */
    private HomeApi.DeviceShare acceptedShare(CloudData.User to) {
        HomeApi.DeviceShare s = new HomeApi.DeviceShare();
        s.id = 1;
        s.type = "1";
        s.device = lock;
        s.fromUserId = me.userId;
        s.toUserId = to.userId;
        s.status = "1";
        HomeApi.deviceShares.add(s);
        return s;
    }

    @Test
    public void adminRemovesASharerFromItsDetails() throws Exception {
        CloudData.User other = cloud.data.addUser("13800000002");
        acceptedShare(other);
        DeviceShareActivity list = open("1");
        waitFor(() -> list.equipmentShareAdapter.getItemCount() == 1);
        // RecyclerView creates view holders only after measure and layout; without these two calls
        // findViewHolderForAdapterPosition returns null.
        list.userRv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.userRv.layout(0, 0, 1000, 2000);
        list.userRv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the started intent instead of launching it, so the detail screen is
        // built from it by hand below.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(A8SharingMemberInformationActivity.class.getName(), next.getComponent().getClassName());
        // The row passes its member as a serializable UserBean under "data".
        assertEquals("13800000002", ((UserBean) next.getSerializableExtra("data")).mobile);

        A8SharingMemberInformationActivity detail = Robolectric.buildActivity(A8SharingMemberInformationActivity.class, next).setup().get();
        assertEquals("13800000002", detail.mobileTv.getText().toString());
        detail.findViewById(R.id.tv_del_user).performClick();
        // Confirms the deletion in the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        // The detail screen finishes once the server has confirmed the removal.
        waitFor(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(HomeApi.deviceShares.isEmpty());
    }

    @Test
    public void aSharerLeavesTheDevice() throws Exception {
        CloudData.User other = cloud.data.addUser("13800000002");
        acceptedShare(other);
        // Deep copy, so the properties added next do not change the admin's lock object.
        JsonObject copy = lock.deepCopy();
        // The sharer's own entry of the lock lives in the sharer's first home, marked with
        // isHomeShare "0".
        copy.addProperty("homeId", String.valueOf(cloud.data.homesOf(other).get(0).homeId));
        copy.addProperty("isHomeShare", "0");
        cloud.data.addDevice(copy);
        // Makes the sharer the app's session, so open("0") shows the sharer's view.
        signIn(other);

        DeviceShareActivity activity = open("0");
        // In the sharer's view the commit button offers to leave instead of inviting.
        assertEquals("退出设备", activity.commitTv.getText().toString());
        activity.commitTv.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camTextView).performClick();
        waitFor(activity::isFinishing);
        assertTrue(HomeApi.deviceShares.isEmpty());
        // Leaving removed the share record and left a single device entry on the server.
        assertEquals(1, cloud.data.devices.size());
    }

    /** The app's session switched to another account of the stand-in, as after its login. */
    private static void signIn(CloudData.User user) {
        // Builds the same login payload the app gets at login, copying token and profile fields
        // from the server user, then hands it to UserData.
        LoginUserBean.DataBean login = new LoginUserBean.DataBean();
        login.token = user.token;
        login.user = new LoginUserBean.DataBean.UserBean();
        login.user.userId = user.userId;
        login.user.mobile = user.mobile;
        login.user.userName = user.userName;
        login.user.nickName = user.nickName;
        login.user.pic = user.pic;
        UserData.INSTANCE.setFromLogin(login);
    }
}
