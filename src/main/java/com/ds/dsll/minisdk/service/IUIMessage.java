/*
 * Handler contract that takes an Android Message and returns a boolean.
 */
package com.ds.dsll.minisdk.service;

import android.os.Message;

public interface IUIMessage {
    boolean OnUIMessage(Message  msg);
}
