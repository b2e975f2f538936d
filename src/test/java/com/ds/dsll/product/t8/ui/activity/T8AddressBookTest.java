/*
 * Tests the T8 contact screens: the address-book list, the RevampActivity form for adding and
 * editing, and the contact detail. The stub cloud keeps contacts in fx.api.contacts, and the tests
 * look them up by name under the cloud data's lock. Each change also sends command 503 to the stub
 * phone, which the tests count. ContactViewModel.instance is cleared before and after each test so
 * that a list from an earlier test is not reused. The add helper walks the real flow: the book
 * starts the form for a result, the form saves and finishes, and the result is fed back to the
 * book.
 */
package com.ds.dsll.product.t8.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ds.dsll.R;
import com.ds.dsll.product.t8.T8Fixture;
import com.ds.dsll.product.t8.bean.Contact;
import com.ds.dsll.product.t8.model.ContactViewModel;
import com.ds.dsll.testing.Screens;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.ds.dsll.product.c8.C8Fixture.tapRow;
import static com.ds.dsll.product.c8.C8Fixture.waitFor;
import static com.ds.dsll.product.t8.T8Fixture.DEVICE_ID;
import static com.ds.dsll.product.t8.T8Fixture.P2P_ID;
import static com.ds.dsll.product.t8.T8Fixture.SN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The T8 address book: kept by the cloud, and the phone told over MQTT (503) to reload it after each change. */
@RunWith(RobolectricTestRunner.class)
public class T8AddressBookTest {
    private T8Fixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new T8Fixture();
        // Nulls the shared view model so the book builds a fresh one for this test.
        ContactViewModel.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
        ContactViewModel.instance = null;
    }

    /** The book as the phone's home opens it (T8DeviceFragment action_3). */
    private T8AddressListActivityOld book() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), T8AddressListActivityOld.class)
                .putExtra("p2pId", P2P_ID).putExtra("deviceId", DEVICE_ID).putExtra("sn", SN);
        return Robolectric.buildActivity(T8AddressListActivityOld.class, intent).setup().get();
    }

    /**
     * Iterates the stub's contacts under the cloud data's monitor so it does not walk the list
     * while the stub server changes it. It returns null when no contact has that name, which lets
     * waitFor poll until a save lands.
     */
    private JsonObject contact(String name) {
        synchronized (fx.cloud.data) {
            for (JsonObject c : fx.api.contacts) {
                if (name.equals(c.get("name").getAsString())) return c;
            }
        }
        return null;
    }

    /**
     * The add button must start RevampActivity for a result, and the form is built from that exact
     * intent so it receives the book's extras.
     */
    private void add(T8AddressListActivityOld book, String name, String mobile) throws InterruptedException {
        book.findViewById(R.id.iv_add_address).performClick();
        ShadowActivity.IntentForResult add = shadowOf(book).getNextStartedActivityForResult();
        assertEquals(RevampActivity.class.getName(), add.intent.getComponent().getClassName());
        RevampActivity form = Robolectric.buildActivity(RevampActivity.class, add.intent).setup().get();
        form.evName.setText(name);
        form.addMobile.setContent(mobile);
        form.findViewById(R.id.txt_right).performClick();
        // The form finishes as soon as save is tapped, while the cloud write completes
        // asynchronously, hence the wait.
        assertTrue(form.isFinishing());
        waitFor(() -> contact(name) != null);
        // Delivers RESULT_OK to the book as the finished form would; the list count checked next
        // comes after this result.
        shadowOf(book).receiveResult(add.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void addedContactShowsInTheBookAndThePhoneReloads() throws Exception {
        T8AddressListActivityOld book = book();
        // tvPicNull is the empty-book view, and it turning visible shows that the first load has
        // finished.
        waitFor(() -> book.tvPicNull.getVisibility() == View.VISIBLE);

        add(book, "王五", "13900000001");

        waitFor(() -> book.addressListAdapter.getItemCount() == 1);
        assertEquals("王五", book.list.get(0).name);
        JsonObject saved = contact("王五");
        // The cloud stores the phone's SN, not DEVICE_ID, as the contact's deviceId.
        assertEquals(SN, saved.get("deviceId").getAsString());
        assertEquals("13900000001", saved.get("phone").getAsString());
        // At least one 503 must reach the phone after the add.
        waitFor(() -> fx.phone.count(503) > 0);
    }

    @Test
    public void contactWithoutANameIsRefused() throws Exception {
        // Opens the form directly with edit_type "1" and fills only the mobile, leaving the name
        // empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RevampActivity.class)
                .putExtra("p2pId", P2P_ID).putExtra("edit_type", "1").putExtra("sn", SN);
        RevampActivity form = Robolectric.buildActivity(RevampActivity.class, intent).setup().get();
        form.addMobile.setContent("13900000001");

        form.findViewById(R.id.txt_right).performClick();

        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // The sleep gives any stray request time to reach the stub before the check that nothing
        // was stored.
        Thread.sleep(200);
        assertTrue(fx.api.contacts.isEmpty());
    }

    @Test
    public void detailStarsBlacklistsEditsAndDeletesTheContact() throws Exception {
        T8AddressListActivityOld book = book();
        add(book, "王五", "13900000001");
        waitFor(() -> book.addressListAdapter.getItemCount() == 1);

        tapRow(book.rvAddressList, 0);
        // Tapping the row starts the detail for a result, and that intent builds the detail
        // screen.
        Intent open = shadowOf(book).getNextStartedActivityForResult().intent;
        PersonalContactDetailActivity detail = Robolectric.buildActivity(PersonalContactDetailActivity.class, open).setup().get();
        assertEquals("王五", detail.tv_linkman_name.getText().toString());
        // A second detail is built from the same intent but with an enterprise Contact
        // (enterpriseFlag 1) under KEY_DATA; that detail must hide the delete action.
        Contact firm = new Contact();
        firm.name = "物业";
        firm.enterpriseFlag = 1;
        PersonalContactDetailActivity firmDetail = Robolectric.buildActivity(PersonalContactDetailActivity.class,
                new Intent(open).putExtra(PersonalContactDetailActivity.KEY_DATA, firm)).setup().get();
        assertFalse("an enterprise contact offers no 删除", firmDetail.tv_lianxiren_del.isShown());

        // Starring sets the stored type to "2". Blacklisting sets status to "2" and turns the
        // button into the remove-from-blacklist action.
        detail.findViewById(R.id.tv_lianxiren_xingbiao).performClick();
        waitFor(() -> "2".equals(contact("王五").get("type").getAsString()));
        detail.findViewById(R.id.tv_lianxiren_lahei).performClick();
        waitFor(() -> "2".equals(contact("王五").get("status").getAsString()));
        assertEquals("解除黑名单", detail.tv_lianxiren_lahei.getText().toString());

        detail.findViewById(R.id.tv_lianxiren_bianji).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        RevampActivity form = Robolectric.buildActivity(RevampActivity.class, edit).setup().get();
        assertEquals("王五", form.evName.getText().toString());
        // Screens.text doubles as the failure message, so a miss prints the form's text.
        assertTrue(Screens.text(form), Screens.text(form).contains("[删除联系人]"));
        form.evName.setText("王小五");
        form.findViewById(R.id.txt_right).performClick();
        waitFor(() -> contact("王小五") != null);
        assertEquals(SN, contact("王小五").get("deviceId").getAsString());
        // The edit keeps SN as the contact's deviceId, and the form keeps the book's P2P_ID.
        assertEquals(P2P_ID, form.p2pId);

        detail.findViewById(R.id.tv_lianxiren_del).performClick();
        waitFor(() -> fx.api.contacts.isEmpty());
        assertTrue(detail.isFinishing());
        // By the end there are five 503 messages, one each for the add, the star, the blacklist,
        // the edit and the delete.
        waitFor(() -> fx.phone.count(503) >= 5);
    }
}
