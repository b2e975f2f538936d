/*
 * Works on the system contacts provider. It lists every phone row with its contact name, inserts a
 * raw contact with one name row and one mobile number row, and updates both kinds of row for an
 * existing raw contact. Without the read permission the list comes back empty. The write methods
 * let provider exceptions reach the caller.
 */
package com.ds.dsll.old.utis;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ds.dsll.old.bean.ContactBean;

import java.util.ArrayList;

/**
 * Reads and writes the phone's contacts. A ContactBean's id is the raw contact id.
 */
public class ContactUtils {

    /** Every phone number in the contacts with its contact's name. */
    public static ArrayList<ContactBean> getContactList(Context context) {
        // The query is over Phone data rows, so a contact with two numbers appears twice and a
        // contact with no number doesn't appear. Column indexes 0 to 2 follow the order of
        // projection.
        ArrayList<ContactBean> list = new ArrayList<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            // The provider may answer null.
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                ContactBean bean = new ContactBean(cursor.getString(1), cursor.getString(2));
                // The raw contact id, which is what updataContact expects.
                bean.setId(cursor.getString(0));
                list.add(bean);
            }
        } catch (SecurityException e) {
            LogUtil.e("getContactList: " + e);
        }
        return list;
    }

    /** Adds a contact with a name and a mobile number. */
    public static void addContact(Context context, ContactBean contact) {
        ContentResolver resolver = context.getContentResolver();
        // An empty raw contact, inserted first to get the id that the data rows below attach to.
        Uri rawUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        if (rawUri == null) {
            LogUtil.e("addContact: no raw contact");
            return;
        }
        // The id is taken from the last segment of the returned uri.
        long rawId = ContentUris.parseId(rawUri);

        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName());
        // The name and the phone number are separate Data rows, tied together by RAW_CONTACT_ID
        // and told apart by MIMETYPE.
        resolver.insert(ContactsContract.Data.CONTENT_URI, name);

        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhone());
        phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
    }

    /** Sets the name and the phone number of the raw contact id. */
    public static void updataContact(Context context, String id, String name, String phone) {
        ContentResolver resolver = context.getContentResolver();
        // Selects one kind of data row of the raw contact. The same clause is used twice below,
        // each time with a different MIME type.
        String where = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";

        ContentValues nameValues = new ContentValues();
        nameValues.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        // Only changes a row that exists; a raw contact with no name row still has none
        // afterwards.
        resolver.update(ContactsContract.Data.CONTENT_URI, nameValues, where,
                new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});

        ContentValues phoneValues = new ContentValues();
        phoneValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        // Changes every phone row of the raw contact, so a contact with several numbers ends up
        // with all of them set to phone.
        resolver.update(ContactsContract.Data.CONTENT_URI, phoneValues, where,
                new String[]{id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
    }
}
