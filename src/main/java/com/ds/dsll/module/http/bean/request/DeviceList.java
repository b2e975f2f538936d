/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.ds.dsll.module.http.bean.request;

public class DeviceList {
}
