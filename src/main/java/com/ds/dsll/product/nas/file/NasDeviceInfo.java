/*
 * Plain holder for two strings, cpu and ddr, with getters and setters; the fields are also public,
 * so both routes reach the same values.
 */
package com.ds.dsll.product.nas.file;

public class NasDeviceInfo {
    public String cpu ;
    public String ddr;


    public String getCpu() {
        return cpu;
    }
    public String getDdr() {
        return ddr;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }
    public void setDdr(String ddr) {
        this.ddr = ddr;
    }



}
