/*
 * Turns each Rx event into one onCompleted(errCode, data) call. onNext passes the item with
 * ERR_SUCCESS. onError maps the exception type, or the HTTP status of a Retrofit HttpException, to
 * one of the negative codes, with null data. A 401 calls onAuthFailed after onCompleted.
 * Exceptions thrown by onCompleted are logged and not rethrown.
 */
package com.ds.dsll.module.http;

import com.google.gson.stream.MalformedJsonException;

import com.ds.dsll.module.base.util.LogUtil;
import com.google.gson.JsonParseException;

import io.reactivex.observers.DisposableObserver;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

public abstract class RespObserver<T> extends DisposableObserver<T> {
  public static final int CODE_EXISTS = 15;
  public static final int ERR_SUCCESS = 0;
  public static final int ERR_TIMEOUT = -1;
  public static final int ERR_NETWORK = -2;
  public static final int ERR_SERVICE = -3;

  public static final int ERR_HTTP400 = -4;
  public static final int ERR_HTTP401 = -5;
  public static final int ERR_HTTP403 = -6;
  public static final int ERR_HTTP404 = -7;

  public static final int ERR_EXPIRED = -8;
  public static final int ERR_UNKNOWN = -9;

  public abstract void onCompleted(int errCode, T data);

  /**
   * Any Exception from the subclass handler is caught and logged here, so it does not escape
   * onNext or onError.
   */
  public final void complete(int errCode, T data) {
    try {
      onCompleted(errCode, data);
    } catch (Exception e) {
      LogUtil.e("okhttp", "complete:" + e);
    }
  }

  @Override
  public final void onError(Throwable e) {
    LogUtil.e("okhttp", "onError:" + e);
    if ((e instanceof SocketTimeoutException) || (e instanceof TimeoutException)) {
      complete(ERR_TIMEOUT, null);
    } else if ((e instanceof UnknownHostException) | (e instanceof ConnectException)) {
      complete(ERR_NETWORK, null);
    } else if ((e instanceof MalformedJsonException) || (e instanceof JsonParseException)) {
      complete(ERR_SERVICE, null);
    } else if (e instanceof HttpException) {
      final int code = ((HttpException) e).code();
      // For example, a 404 gives complete(ERR_HTTP404, null). Statuses other than 400, 401, 403
      // and 404 fall to ERR_SERVICE, the same code used for JSON parse failures.
      switch (code) {
        case 400:
          complete(ERR_HTTP400, null);
          break;
        case 401:
          complete(ERR_HTTP401, null);
          // onAuthFailed runs only after the error has been delivered, and any exception it throws
          // is caught.
          try {
            onAuthFailed((HttpException) e);
          } catch (Exception exc) {

          }
          break;
        case 403:
          complete(ERR_HTTP403, null);
          break;
        case 404:
          complete(ERR_HTTP404, null);
          break;
        default:
          complete(ERR_SERVICE, null);
          break;
      }
    } else {
      complete(ERR_UNKNOWN, null);
    }
  }

  @Override
  public final void onNext(T t) {
    complete(ERR_SUCCESS, t);
  }

  @Override
  public void onComplete() {
  }

  public void onAuthFailed(HttpException e) {}
}
