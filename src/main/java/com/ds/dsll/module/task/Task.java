/*
 * Base for every task here. It holds the callback, a token copied from UserData at construction,
 * and the Disposable of the running request; each subclass starts its work in action.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.data.UserData;

import io.reactivex.disposables.Disposable;

public abstract class Task<T> {
    public static final String TAG = Task.class.getSimpleName();
    public TaskResult<T> result;
    public String token;
    public Disposable disposable;

    public Task(TaskResult<T> result) {
        this.result = result;
        token = UserData.INSTANCE.getToken();
    }

    abstract public void action();

}
