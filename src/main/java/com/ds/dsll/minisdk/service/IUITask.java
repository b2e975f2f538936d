/*
 * Callback taking an integer task type and an untyped argument.
 */
package com.ds.dsll.minisdk.service;

public interface IUITask {
    void  OnTask(int TaskType,Object arg2);
}
