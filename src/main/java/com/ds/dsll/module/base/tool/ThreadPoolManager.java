/*
 * Single app-wide cached thread pool. execute runs each task on an idle pool thread, or on a new
 * thread when none is idle.
 */
package com.ds.dsll.module.base.tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public enum ThreadPoolManager {
    INSTANCE;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
