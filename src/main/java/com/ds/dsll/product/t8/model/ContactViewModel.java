/*
 * A lazily created shared instance sends contact add, edit, delete and list requests to the HTTP
 * API. Each kind of request is held in its own slot of a four-slot DisposeArray, and that slot is
 * released when the request completes. getContact clears the shared list and, on a successful
 * response with rows, turns each row into a Contact and appends it. It then sends event 500, so
 * listeners can read the filled list through getList. Every request reads the user token at the
 * time it is sent.
 */
package com.ds.dsll.product.t8.model;

import android.util.Log;

import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.product.t8.bean.Contact;
import com.ds.dsll.product.t8.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class ContactViewModel {

  /**
   * Assigned by getInstance on its first call and returned on every later call.
   */
  public static ContactViewModel instance;
  /**
   * Slot 0 holds the add request, 1 the edit, 2 the delete and 3 the list request.
   */
  public final DisposeArray disposeArray = new DisposeArray(4);
  /**
   * Filled by getContact and returned as this same object by getList, so holders of it see later
   * clears and additions.
   */
  public final ArrayList<Contact> list = new ArrayList<>();
  /**
   * Read once when the single instance is built and kept for its lifetime, so a later token change
   * is not picked up here. Requests read the current token instead.
   */
  public final String token = UserData.INSTANCE.getToken();

  public static ContactViewModel getInstance() {
    if (instance == null) {
      synchronized (ContactViewModel.class) {
        if (instance == null) {
          instance = new ContactViewModel();
        }
      }
    }
    return instance;
  }

  /**
   * Status and type are sent as strings built from their int values; the response body is not
   * examined, only the slot is released.
   */
  public void addContact(Contact contact) {
    disposeArray.set(
        0,
        HttpContext.apply(
                HttpContext.getApi()
                    .addContacts(
                        contact.deviceId,
                        contact.belong,
                        contact.name,
                        contact.mobileNumbers,
                        contact.position,
                        contact.inlineNumbers,
                        "" + contact.status,
                        contact.fixNumbers,
                        "" + contact.type,
                        "",
                        UserData.INSTANCE.getToken()))
            .subscribeWith(
                new RespObserver<Response>() {
                  @Override
                  public void onCompleted(int code, Response bean) {
                    disposeArray.dispose(0);
                  }
                }));
  }

  /**
   * Sends the same fields as addContact plus the contact id as a string, so the server knows which
   * record to replace.
   */
  public void editContact(Contact contact) {
    Log.d("devlog", "contact.type:" + contact.type);
    Log.d("devlog", "contact.status:" + contact.status);
    disposeArray.set(
        1,
        HttpContext.apply(
                HttpContext.getApi()
                    .editContacts(
                        contact.deviceId,
                        "" + contact.id,
                        contact.belong,
                        contact.name,
                        contact.mobileNumbers,
                        contact.position,
                        contact.inlineNumbers,
                        "" + contact.status,
                        contact.fixNumbers,
                        "" + contact.type,
                        "",
                        UserData.INSTANCE.getToken()))
            .subscribeWith(
                new RespObserver<Response>() {
                  @Override
                  public void onCompleted(int code, Response bean) {
                    disposeArray.dispose(1);
                  }
                }));
  }

  /**
   * Only the id, as a string, and the token are sent.
   */
  public void deleteContact(Contact contact) {
    disposeArray.set(
        2,
        HttpContext.apply(
                HttpContext.getApi().deleteContacts("" + contact.id, UserData.INSTANCE.getToken()))
            .subscribeWith(
                new RespObserver<Response>() {
                  @Override
                  public void onCompleted(int code, Response bean) {
                    disposeArray.dispose(2);
                  }
                }));
  }

  /**
   * The list is cleared before the request, so until the response arrives getList returns an empty
   * list. If the code is non-zero or rows is null, it stays empty and no event is sent.
   */
  public void getContact(String deviceId) {
    list.clear();
    disposeArray.set(
        3,
        HttpContext.apply(HttpContext.getApi().getContacts(deviceId, UserData.INSTANCE.getToken()))
            .subscribeWith(
                new RespObserver<ContactBean>() {
                  @Override
                  public void onCompleted(int code, ContactBean bean) {
                    disposeArray.dispose(3);
                    if (bean.getCode() == 0 && bean.getRows() != null) {
                      List<ContactBean.Rows> row = bean.getRows();
                      for (int i = 0; i < row.size(); i++) {
                        Contact contact = new Contact();
                        contact.id = row.get(i).getId();
                        contact.name = row.get(i).getName();
                        contact.position = row.get(i).getPosition();
                        contact.belong = row.get(i).getCompany();
                        contact.deviceId = row.get(i).getDeviceId();
                        // Type and status arrive as strings; Integer.parseInt throws
                        // NumberFormatException if one is null or not a number.
                        contact.type = Integer.parseInt(row.get(i).getType());
                        contact.status = Integer.parseInt(row.get(i).getStatus());
                        contact.mobileNumbers = row.get(i).getPhone();
                        contact.fixNumbers = row.get(i).getTel();
                        // Contacts loaded here get flag 0, which makes the detail screen show its
                        // action bar.
                        contact.enterpriseFlag = 0;
                        contact.status = Integer.parseInt(row.get(i).getStatus());
                        contact.type = Integer.parseInt(row.get(i).getType());
                        list.add(contact);
                      }
                      // Sent once after all rows are added, even when rows is empty, so listeners
                      // read a complete list.
                      EventBus.send(new EventInfo(500));
                    }
                  }
                }));
  }

  /**
   * Returns the live list, not a copy.
   */
  public ArrayList<Contact> getList() {
    Log.d("devlog", "list:" + list.size());
    return list;
  }
}
