/*
 * Delay length that DelayAction renders as minutes and seconds.
 */
package com.ds.dsll.app.smart.intelligence.bean;

public class DelayBean {
    public int delayTime;

    public DelayBean(int delayTime) {
        this.delayTime = delayTime;
    }
}
