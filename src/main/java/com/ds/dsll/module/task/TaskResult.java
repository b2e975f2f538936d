package com.ds.dsll.module.task;

/**
 * Callback through which a task reports its typed result or an error code and message.
 */
public interface TaskResult<T> {
    void taskComplete(T result);
    void taskFailed(int errCode, String errMsg);
}
