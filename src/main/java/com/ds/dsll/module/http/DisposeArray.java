/*
 * Holds a fixed number of RxJava Disposable slots addressed by index. set disposes whatever the
 * slot held before storing the new one, take hands one out without disposing it, and dispose()
 * disposes and clears every slot.
 */
package com.ds.dsll.module.http;

import androidx.annotation.Nullable;

import io.reactivex.disposables.Disposable;

public class DisposeArray {

  public final Disposable[] disposables;

  public DisposeArray(int size) {
    this.disposables = new Disposable[size];
  }

  public void dispose(int index) {
    if (disposables[index] != null) {
      disposables[index].dispose();
      disposables[index] = null;
    }
  }

  public boolean isNullAt(int index) {
    return disposables[index] == null;
  }

  public void set(int index, Disposable disposable) {
    dispose(index);
    disposables[index] = disposable;
  }

  /**
   * Returns null for an empty slot. Ownership passes to the caller, because the slot is cleared
   * without disposing.
   */
  @Nullable
  public Disposable take(int index) {
    Disposable disposable = disposables[index];
    disposables[index] = null;
    return disposable;
  }

  public void dispose() {
    for (int i = 0; i < disposables.length; i++) {
      if (disposables[i] != null) {
        disposables[i].dispose();
        disposables[i] = null;
      }
    }
  }
}
