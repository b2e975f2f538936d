/*
 * Task that holds a p2pId; its action() does nothing when run.
 */
package com.ds.dsll.module.task;

public class BindTask extends Task {

    public String p2pId;

    public BindTask(TaskResult result) {
        super(result);
    }

    @Override
    public void action() {

    }
}
