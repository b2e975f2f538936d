package com.ds.dsll.testing;

import android.content.Intent;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.stub.nas.NasDevice;
import com.ds.dsll.stub.nas.NasLink;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in user with a nas_s8 card: a NAS stand-in keeping its files in a temp folder, joined to the app's MQTT
 * manager, and the card's device record kept by the cloud stand-in.
 */
public final class Nas {
    public static final String P2P_ID = "nas0001";
    public final CloudData.User user;
    public final NasDevice device;
    public final JsonObject card;

    private Nas(CloudData.User user, NasDevice device, JsonObject card) {
        this.user = user;
        this.device = device;
        this.card = card;
    }

    /** homeFlag "1": the user administers the NAS; "0": it is shared with the user. */
    public static Nas signedIn(String mobile, String productNo, String homeFlag) throws Exception {
        CloudData.User user = SignedIn.as(mobile);
        SessionManager.getInstance().clientSession = null;
        com.ds.dsll.product.nas.data.DbHelper.sInstance = null;
        NasDevice device = new NasDevice(Files.createTempDirectory("nas").toFile(), P2P_ID);
        AppContext.setMqtt(new NasLink(String.valueOf(user.userId), device));
        JsonObject card = new JsonObject();
        card.addProperty("deviceId", "9001");
        card.addProperty("identify", "S8-0001");
        card.addProperty("productNo", productNo);
        card.addProperty("name", "我的NAS");
        card.addProperty("p2pid", P2P_ID);
        card.addProperty("wifi", "1");
        card.addProperty("fourG", "0");
        card.addProperty("deviceStatus", "1");
        card.addProperty("isHomeShare", homeFlag);
        card.addProperty("userId", user.userId);
        card.addProperty("homeId", CloudServer.shared().data.homesOf(user).get(0).homeId);
        synchronized (CloudServer.shared().data) {
            CloudServer.shared().data.addDevice(card);
        }
        return new Nas(user, device, card);
    }

    /** The Intent the home list's card starts for this NAS (ProductType.s8Detail). */
    public Intent cardIntent() {
        RoomDevices.Data data = new Gson().fromJson(card, RoomDevices.Data.class);
        android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ProductType.s8Detail(list, data);
        return shadowOf(list).getNextStartedActivity();
    }

    public File file(String path, String text) throws Exception {
        File f = new File(device.root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /** Reports the screen as the task's top activity, as the system does for the screen in front. */
    public static void onTop(android.app.Activity activity) {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        android.app.ActivityManager am = (android.app.ActivityManager) activity.getSystemService(
                android.content.Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(java.util.Collections.singletonList(task));
    }

    /** The text of the latest toast, plain or the app's own toast view. */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() != null) {
            android.widget.TextView text = toast.getView().findViewById(com.ds.dsll.R.id.tv_message_toast);
            if (text != null) return text.getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds (network and device answers arrive asynchronously). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row at this position as the list binds it (the list need not be laid out). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void tapRow(androidx.recyclerview.widget.RecyclerView.Adapter adapter, android.view.ViewGroup parent,
                              int position) {
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder =
                adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    /**
     * The phone's media library: images and videos kept as MediaStore rows (authority "media"), each row naming a real
     * file on the phone. Robolectric's ContentResolver serves them once {@link #addMedia} registered the provider.
     */
    public static class MediaRows extends android.content.ContentProvider {
        static final java.util.List<Object[]> ROWS = new java.util.ArrayList<>();
        static final String[] COLUMNS = {"_id", "_data", "_display_name", "mime_type", "date_modified", "bucket_id",
                "bucket_display_name", "duration", "kind"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                             String[] args, String sortOrder) {
            String[] columns = projection == null ? COLUMNS : projection;
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
            String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment()
                    : args != null && args.length > 0 ? args[0] : null;
            for (Object[] row : ROWS) {
                if (row[8].equals(kind) && (id == null || String.valueOf(row[0]).equals(id))) {
                    Object[] values = new Object[columns.length];
                    for (int c = 0; c < columns.length; c++) {
                        int at = java.util.Arrays.asList(COLUMNS).indexOf(columns[c]);
                        values[c] = at < 0 ? null : row[at];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts a file of the phone into its media library (an image, or a video when the mime type says so). */
    public static void addMedia(File file, String mimeType, String bucket) {
        if (MediaRows.ROWS.isEmpty()) {
            Robolectric.setupContentProvider(MediaRows.class, "media");
        }
        MediaRows.ROWS.add(new Object[]{(long) MediaRows.ROWS.size() + 1, file.getPath(), file.getName(), mimeType,
                file.lastModified() / 1000, (long) bucket.hashCode(), bucket, 0L,
                mimeType.startsWith("video") ? "video" : "images"});
    }
}
