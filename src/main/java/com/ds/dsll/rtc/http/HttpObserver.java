/*
 * RespObserver base for rtc requests that adds CODE_MISS_KEY and leaves onComplete and
 * onAuthFailed empty, so subclasses implement only onCompleted.
 */
package com.ds.dsll.rtc.http;

import com.ds.dsll.module.http.RespObserver;

import retrofit2.HttpException;

public abstract class HttpObserver<T> extends RespObserver<T> {
  public static final int CODE_MISS_KEY = 1;
  public static final int CODE_EXISTS = 15;

  @Override
  public void onComplete() {

  }

  @Override
  public void onAuthFailed(HttpException e) {

  }
}
