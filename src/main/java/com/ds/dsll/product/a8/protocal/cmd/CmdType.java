/*
 * Kinds of lock operation. Each command stores one, and Cmd91 and Cmd96 read it to decide whether
 * getCmd builds a frame or returns null.
 */
package com.ds.dsll.product.a8.protocal.cmd;

public enum CmdType {
    Unknown,
    SyncRandomCode,
    BindDevice,
    SetParam,

    ReadParam,
    ReadStatus,

    RefreshTime,
    ReadUser,
    ReadPwd,
    LockControl,
    CreateUser,
    ModifyUser,
    DeleteUser,
    CreatePwd,
    DeletePwd,
    ModifyPwd,

    SendUpdateInfo,
    WriteData,
    ActivateMainBoard,
    ActivateSubBoard,

    WifiFwUpdate,
    SetVolume, // 设置音量

    CancelUpdate, // 发送取消更新命令

    Restart,

    SetWifi,
    SwitchWifi,
    CreateTmpUser


}
