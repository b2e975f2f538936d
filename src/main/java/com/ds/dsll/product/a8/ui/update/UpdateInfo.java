/*
 * Data holder for one component's available firmware update: the server's url, md5, version and
 * notes, plus the device's current version.
 */
package com.ds.dsll.product.a8.ui.update;

public class UpdateInfo {
    public String newVersion;//最新的固件版本
    public String currentVersion;//当前的固件版本
    public String newVersionUrl;
    public String newVersionDescription;//版本描述
    public String timeoutLength;
    public String newVersionMd5;
    public String versionTime;//版本发布时间
}
