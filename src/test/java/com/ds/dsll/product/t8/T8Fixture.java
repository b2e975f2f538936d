/*
 * Builds the shared setup for the T8 desk-phone tests. It signs in a user, adds a telephone_t8
 * device record to the stub cloud in that user's first home, grants camera and audio permissions,
 * and starts a DeskPhone on the shared broker. The constructor ends by connecting the app's MQTT
 * link and waiting until the phone's command topic is subscribed, so a test can talk to the phone
 * at once. close tears down the T8 session, the phone and the MQTT link. cardIntent turns the
 * device record into the intent that the home list's tap would start.
 */
package com.ds.dsll.product.t8;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.product.c8.C8Fixture;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.stub.mqtt.Broker;
import com.ds.dsll.stub.server.C8T8Api;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.t8.DeskPhone;
import com.ds.dsll.testing.SignedIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in user with a telephone_t8 card in the home, the app's MQTT link on the loopback broker and the desk
 * phone answering on it.
 */
public final class T8Fixture implements AutoCloseable {
    /**
     * SN is also stored as the record's "identify"; the address book and the call log key on it,
     * while recordings key on DEVICE_ID.
     */
    public static final String SN = "T8SN0001";
    public static final String P2P_ID = "t8p2p0001";
    public static final String DEVICE_ID = "t8dev01";

    public final CloudServer cloud;
    public final C8T8Api api;
    public final CloudData.User user;
    public final String userId;
    /**
     * The device record that is passed to the cloud's addDevice and that cardIntent converts.
     */
    public final JsonObject device;
    public final DeskPhone phone;

    public T8Fixture() throws Exception {
        user = SignedIn.as("13800000082");
        userId = String.valueOf(user.userId);
        cloud = CloudServer.shared();
        api = C8T8Api.of(cloud);
        device = new JsonObject();
        device.addProperty("deviceId", DEVICE_ID);
        device.addProperty("name", "客厅电话");
        device.addProperty("productNo", "telephone_t8");
        device.addProperty("p2pid", P2P_ID);
        device.addProperty("sn", SN);
        device.addProperty("identify", SN);
        device.addProperty("wifi", "1");
        device.addProperty("fourG", "0");
        device.addProperty("deviceStatus", "1");
        device.addProperty("userId", userId);
        device.addProperty("homeId", cloud.data.homesOf(user).get(0).homeId);
        cloud.data.addDevice(device);
        GuideConfig.setT8();
        // Clears any T8 session left over from an earlier test before the phone comes up; close
        // does the same on the way out.
        SessionManager.getInstance().removeT8Session();
        // Grants camera and record-audio permissions up front, so any screen that checks them
        // finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Broker broker = Broker.shared();
        phone = new DeskPhone(broker, P2P_ID);
        // Connects the app's MQTT client as this user, then waits for the phone's command topic to
        // be subscribed so tests can publish to the phone right after construction.
        C8Fixture.connect(userId);
        C8Fixture.subscribed(broker, phone.cmdTopic);
    }

    /** The Intent the home list's tap builds for the card (ProductType.t8Detail). */
    public Intent cardIntent() {
        // A throwaway Activity runs the real card-tap code, and the intent it tried to start is
        // taken back from its shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ProductType.t8Detail(home, new Gson().fromJson(device, RoomDevices.Data.class));
        return shadowOf(home).getNextStartedActivity();
    }

    /** The app user's own topic id on the phone's side. */
    public String appP2pId() {
        // Read from the app's live MQTT client, so it has a meaningful value only after the
        // constructor has connected it.
        return AppContext.getMqtt().selP2pId;
    }

    @Override
    public void close() throws Exception {
        // Ends the T8 session before closing the phone and the MQTT link.
        SessionManager.getInstance().removeT8Session();
        phone.close();
        C8Fixture.closeMqtt();
    }
}
