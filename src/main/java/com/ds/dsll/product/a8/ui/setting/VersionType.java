/*
 * Firmware parts that can be updated, with ALL for every part; passed by ordinal.
 */
package com.ds.dsll.product.a8.ui.setting;

public enum VersionType {
    MainBoard,
    SubBoard,
    Dap,
    WifiFw,
    ALL
}
