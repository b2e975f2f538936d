/*
 * Integer status codes for a transfer: success, disconnect, data error and still running.
 */
package com.ds.dsll.product.nas.control;

public class ResultCode{

    public static final int TRANSFER_SUCCESS = 1;
    public static final int TRANSFER_DISCONNECT = 2;
    public static final int TRANSFER_DATA_ERROR = 3;
    public static final int TRANSFER_RUNNING = 4;
}
