/*
 * Builds the server endpoint strings the app's HTTP calls use. A base address is chosen once, when
 * the class is first initialized, and each endpoint is that base plus a fixed path. The base is
 * the "dsll.server" system property when it is set; otherwise AppContext debug mode picks between
 * the debug and release constants. Static fields initialize in declaration order, so each endpoint
 * holds whatever BASEURL was at that moment. The class also exposes an encryption key, taken from
 * the "dsll.secretKey" property when set, and an encryption vector, both as strings.
 */
package com.ds.dsll.old.utis;

import com.ds.dsll.app.AppContext;

/**
 * The class has only static fields and no methods, so it acts as a constant table read by other
 * code. Every field except BASEURL_RELEASE is public and non-final, so any caller can reassign
 * one. Reassigning BASEURL after class initialization leaves every endpoint already concatenated
 * from it unchanged; callers that need a different server must set "dsll.server" before anything
 * first touches this class. ISUSERNAME and ISPHONE end in "?username=" and "?phone=", so callers
 * append the value directly to the string. DELETEDEVICERELATION and REMOVEDEVICE hold the same
 * path, as do LINKMANLIST and EMERGENCYCONTACT.
 */
public class HttpUrl {
    //测试地址
    public static  String BASEURL_DEBUG = "http://203.0.113.10:8086";
    //正式地址
    public static final String BASEURL_RELEASE= "https://api.example";


    /**
     * This runs during class initialization, and AppContext.getDebugMode() is called at that
     * moment, so debug mode must already hold its intended value before HttpUrl is first loaded.
     * System.getProperty returns the property when it is set and the ternary result only when it
     * is absent, so the property overrides debug mode either way. Example: with no property and
     * debug mode true, BASEURL equals BASEURL_DEBUG and LOGIN becomes that value followed by
     * "/api/wap/user/appLogin". BASEURL_DEBUG and BASEURL_RELEASE are declared above this line,
     * which is required because static initializers run top to bottom.
     */
    public static  String BASEURL =  System.getProperty("dsll.server", AppContext.getDebugMode() ? BASEURL_DEBUG : BASEURL_RELEASE);

    /**
     * The expression is the same as BASEURL's but is evaluated separately, so getDebugMode() is
     * called a second time. The two values differ only if that call's result changes between the
     * two initializers. None of the endpoint strings in this class is built from H5BASEURL; every
     * one of them appends to BASEURL.
     */
    public static  String H5BASEURL =System.getProperty("dsll.server", AppContext.getDebugMode() ? BASEURL_DEBUG : BASEURL_RELEASE);

    //网络加密密钥
    public static String secretKey = System.getProperty("dsll.secretKey", "YOUR_SECRET_KEY");
    //网络加密向量
    public static String vectors = "000102030405060708090A0B0C0D0E0F";

    //注册
    public static String REGISTER  = BASEURL+"/api/wap/user/appRegister";
    //注册2
    public static String SETPASS  = BASEURL+"/api/wap/user/register2";
    //忘记密码
    public static String RESETPASS  = BASEURL+"/api/wap/user/appResetPassword";
    //设置新密码
    public static String SET_PWD  = BASEURL+"/api/wap/user/newUserEditPassword";
    //旧密码修改新密码
    public static String UPDATEPASS  = BASEURL+"/api/wap/user/updatePassword";
    //密码登录
    public static String LOGIN  = BASEURL+"/api/wap/user/appLogin";
    //发送验证码
    public static String SENDSMS  = BASEURL+"/api/wap/user/getSmsCode";
    //上传文件
    public static String UPLOAD_FILE  = BASEURL+"/api/app/D8MessageBoard/fileUpload";
    //登陆
    public static String VERIFYLOGIN  = BASEURL+"/api/wap/user/appVerifyLogin";
    //编辑用户
    public static String EDITUSER  = BASEURL+"/api/app/home/user/edit";
    //获取用户信息
    public static String GETUSER  = BASEURL+"/api/app/home/user/query";
    //用户统计信息
    public static String USERSTATIC  = BASEURL+"/api/app/home/user/userStat";
    //添加房间
    public static String ADDROOM  = BASEURL+"/api/app/room/add";
    //删除房间
    public static String DELETEROOM  = BASEURL+"/api/app/room/delete";
    //编辑房间
    public static String EDITROOM  = BASEURL+"/api/app/room/edit";
    //房间列表
    public static String GETROOMLIST  = BASEURL+"/api/app/room/list";
    //房间列表无设备
    public static String GETROOMLISTNODEVICE  = BASEURL+"/api/app/room/queryList";
    //添加管理员
    public static String ADDADMIN  = BASEURL+"/api/wap/admin/add";
    //删除管理员
    public static String DELETEADMIN  = BASEURL+"/api/wap/admin/delete";
    //获取管理员列表
    public static String GETADMINLIST  = BASEURL+"/api/wap/admin/list";
    //获取子用户列表
    public static String GETUSERLIST  = BASEURL+"/api/wap/admin/queryUsers";
    //添加设备
    public static String ADDDEVICE  = BASEURL+"/api/app/device/add";
    //删除设备
    public static String DELETEDEVICE  = BASEURL+"/api/wap/device/delete";
    //直连场景关联设备列表
    public static String RELATEDDEVICELIST  = BASEURL+"/api/wap/device/deviceList";
    //门磁设备信息
    public static String GETDOORCONTACTLIST  = BASEURL+"/api/wap/device/doorContact/query";
    //获取设备列表
    public static String GETDEVICELIST  = BASEURL+"/api/app/device/list";
    //获取设备型号列表
    public static String GETPRODUCTLIST  = BASEURL+"/api/app/productgroup/List";
    //获取设备排序列表
    public static String GETDEVICESORTLIST  = BASEURL+"/api/wap/device/sort";
    //添加直连场景 获取设备列表 非直连
    public static String GETDEVICELISTNOROOM  = BASEURL+"/api/app/device/queryDeviceList";
    //搜索设备获取设备信息
    public static String GETDEVICERELATIONSTATEBYCODE  = BASEURL+"/api/app/device/queryDeviceRelationStateByCode";
    //通过设备条形码直接添加设备
    public static String ADDBYDEVICEID  = BASEURL+"/api/app/device/addByDeviceId";
    //添加凯迪仕门锁
    public static String ADDKAADASLOCK  = BASEURL+"/api/app/device/addDoorLockToKaadas";
    //通过设备条形码获取设备对应关系状态信息，二维码扫描等设备
    public static String GETDEVICERELATIONSTATE  = BASEURL+"/api/app/device/queryDeviceRelationState";
    //删除设备
    public static String DELETEDEVICERELATION  = BASEURL+"/api/app/device/deleteDeviceRelation";
    //通过设备号获取烟感数据
    public static String GETYANGANINFOBYDEVICEID  = BASEURL+"/api/wap/smokeDlK808/getDeviceInfoById";
    //通过设备号获取门磁数据
    public static String GETMENCIINFOBYDEVICEID  = BASEURL+"/api/wap/contactDlDs001/getDeviceInfoById";
    //将添加成功设备添加到房间
    public static String DEVICETOROOM  = BASEURL+"/api/app/device/relevanceRoomId";
    //删除设备
    public static String REMOVEDEVICE  = BASEURL+"/api/app/device/deleteDeviceRelation";
    //添加密码
    public static String DOORSCRETEADD  = BASEURL+"/api/app/kaadasZeroOne/LockKey/add";
    //密码列表
    public static String GETLOCKKEYLIST  = BASEURL+"/api/app/kaadasZeroOne/LockKey/list";
    //添加门锁用户
    public static String LOCKUSERADD  = BASEURL+"/api/app/kaadasZeroOne/LockUser/add";
    //获取用户列表
    public static String GETLOCKUSERLIST  = BASEURL+"/api/app/kaadasZeroOne/LockUser/list";
    //获取用户下的所有密码数据（用户，密码类型）
    public static String GETLOCKUSERPWDTYPELIST  = BASEURL+"/api/app/kaadasZeroOne/LockUserAndKey/list";
    //app远程开锁
    public static String OPENDOOR  = BASEURL+"/api/app/kaadasZeroOne/openDoor";
    //获取设备开门记录
    public static String GETDOORLOCKJOURNAL  = BASEURL+"/api/app/kaadasZeroOne/getDeviceInfoById";
    //获取设备开门记录列表
    public static String GETDOORLOCKJOURNALLIST  = BASEURL+"/api/app/kaadasZeroOne/queryByPage";
    //添加门锁信息
    public static String ADDDOORLOCKINFO  = BASEURL+"/api/app/kaadasZeroOne/config/add";
    //添加A8门锁信息
    public static String ADDA8DOORLOCKINFO  = BASEURL+"/api/app/doorlocka8/locka8Setting";

    //查询获取门锁信息
    public static String GETDOORLOCKINFO  = BASEURL+"/api/app/kaadasZeroOne/config/query";
    //冰冻
    public static String FROZENLOCK  = BASEURL+"/api/app/kaadasZeroOne/frozenLock";
    //唤醒
    public static String UNLOCK  = BASEURL+"/api/app/kaadasZeroOne/unlock";
    //添加获取设备创建用户
    public static String ADDGETLOCKUSER  = BASEURL+"/api/app/kaadasZeroOne/LockUser/addOrUpdate";
    //删除设备创建用户
    public static String DELGETLOCKUSER  = BASEURL+"/api/app/kaadasZeroOne/LockUser/remove";
    //删除设备创建用户密码
    public static String DELLOCKUSERPASSWORD  = BASEURL+"/api/app/kaadasZeroOne/LockKey/remove";
    //添加用户设备密码
    public static String ADDLOCKUSERPASSWORD  = BASEURL+"/api/app/kaadasZeroOne/LockKey/addOrUpdate";
    //更新管理员密码
    public static String ADDLOCKADMINUSERPASSWORD  = BASEURL+"/api/app/kaadasZeroOne/LockKey/updateAdminKey";
    //获取推送规则列表
    public static String GETPUSHRULES  = BASEURL+"/api/app/userDevicePushConfig/list";
    //添加或更新推送规则信息
    public static String ADDORUPDATEPUSHRULE  = BASEURL+"/api/app/userDevicePushConfig/add";
    //查询获取推送配置信息
    public static String GETPUSHSET  = BASEURL+"/api/app/home/userPush/query";
    // 编辑推送配置信息
    public static String UPDATEPUSHSET  = BASEURL+"/api/app/home/userPush/update";
    //查询设备的最新版本
    public static String QUERYNOWVERSION  = BASEURL+"/api/app/ProductVersion/queryNowVersion";
    //获取Token
    public static String XYGETTOKEN  = BASEURL+"/api/http/xiaoyi/r31gb/getToken";
    //查询消息
    public static String MYMESSAGE  = BASEURL+"/api/app/pushLog/queryByUserId";
    //设备推送开关查询
    public static String USERDEVICEPUSHQUERY  = BASEURL+"/api/app/userDevicePushSwitch/query";
    //设备推送开关编辑
    public static String USERDEVICEPUSHUPDATE  = BASEURL+"/api/app/userDevicePushSwitch/update";
    //获取sdk连接Token
    public static String TGSDKTOKEN  = BASEURL+"/api/http/tangeyun/login";
    //推送开关初始化
    public static String INITIALIZE  = BASEURL+"/api/app/userDevicePushSwitch/initialize";
    //紧急联系人
    public static String LINKMANLIST  = BASEURL+"/api/app/kaadasZeroOne/LockKey/linkmanList";
    //判断用户名是否存在
    public static String ISUSERNAME  = BASEURL+"/api/wap/user/verifyUserName?username=";
    //判断手机号是否存在
    public static String ISPHONE  = BASEURL+"/api/wap/user/verifyUserPhone?phone=";
    //判断用户密码是否正确
    public static String VERIFYPASSWORD  = BASEURL+"/api/wap/user/verifyPassword";
    //发送验证码
    public static String SENDCODE  = BASEURL+"/api/app/kaadasZeroOne/codePush";
    //获取临时密码
    public static String ONETIMEPWD  = BASEURL+"/api/app/lh05doorlock/OneTimePassword";
    //删除门锁用户数据
    public static String DELDOORDATA  = BASEURL+"/api/app/kaadasZeroOne/LockUser/delete";
    //摄像头绑定
    public static String ADDCAMERAICCID  = BASEURL+"/api/http/tangeyun/info";
    //获取存储token
    public static String FILETOKEN  = BASEURL+"/api/http/storage/login";
    //图片视频上传
    public static String UPFILE  = BASEURL+"/api/http/storage/storageFile";
    //共享设备
    public static String SHAREDEVICE  = BASEURL+"/api/app/deviceShareUser/ShareDeviceByUser";
    //获取共享设备
    public static String GETSHAREDEVICE  = BASEURL+"/api/app/deviceShareUser/queryShare";
    //确认共享
    public static String CONFIRMSHAREDEVICE  = BASEURL+"/api/app/deviceShareUser/shareConfirm";

    //查询获取指定类型的最新数据
    public static String QUERYLASTESTRECOR  = BASEURL+"/api/app/kaadasZeroOne/queryLatestRecordByDeviceId";
    //获取云存视频集合
    public static String QUERYVIDEOLIST  = BASEURL+"/api/http/storage/queryVideoList";
    //A8临时密码
    public static String TEMPORARYKEY  = BASEURL+"/api/app/doorlocka8/addTemporaryKey";

    //L8临时密码
    public static String TEMPORARYKEYL8  = BASEURL+"/api/app/doorlockl8/addTemporaryKey";
    //获取分享用户列表
    public static String QUERYSHAREUSERLIST  = BASEURL+"/api/app/deviceShareUser/queryShareUserByDeviceId";
    //删除分享用户
    public static String DELSHAREUSER  = BASEURL+"/api/app/deviceShareUser/deleteByUserIdAndDeviceId";

    //门锁查询当前视角
    public static String GETVISUALANGLE  = BASEURL+"/api/app/doorlocka8/getVisualAngle";

    //门锁状态上报数据
    public static String GETLOCKA8REPORT  = BASEURL+"/api/app/doorlocka8/locka8Report";

    //根据用户id查询目前发送短信手机号信息
    public static String QUERYBYUSERID  = BASEURL+"/api/app/sms/user/info/queryByUserId";

    //查询短信发送记录
    public static String QUERYLISTBYUSERID  = BASEURL+"/api/app/sms/user/info/queryListByUserId";

    //查询未读消息数
    public static String QUERYUNREADMSG  = BASEURL+"/api/app/pushLog/queryUnreadMessage";

    //根据用户id更新短信发送手机号
    public static String UPDTASMSPHONE  = BASEURL+"/api/app/sms/user/info/updateSmsPhoneByUserId";
    //重新编辑设备推送消息配置信息
    public static String UPDTAPUSH  = BASEURL+"/api/app/userDevicePushConfig/update";
    //查询剩余短信数
    public static String QUERYFREEPACKAGE  = BASEURL+"/api/app/smspackage/queryFreePackage";
    //购买套餐
    public static String PAYFREE  = BASEURL+"/api/app/smspackage/payFree";
    //根据设备id获取该设备的已经设置过的短信接收者
    public static String QUERYSETNUMBYID  = BASEURL+"/api/app/userDevicePushConfig/querySetNumberByDeviceId";
    //删除用户
    public static String DELETEUSER  = BASEURL+"/api/wap/user/deleteUser";
    //根据id获取设备信息
    public static String GET_DEVICE_INFO_BY_ID  = BASEURL+"/api/app/device/getDeviceInfoById";
    //获取用户图片
    public static String GET_MEMBER_PIC  = BASEURL+"/api/app/member/getMemberPic";
    //获取用户子账号情况
    public static String GET_MEMBER_STATUS  = BASEURL+"/api/app/member/getMemberStatus";

    //更新语音电话
    public static String UPDTAVOICEPHONE  = BASEURL+"/api/app/sms/user/info/updateVoicePhoneByUserId";

    //D8摄像头
    public static String GENERATECODE  = BASEURL+"/api/app/camerad8/generateCode";
    /**
     * These fields continue the group under the D8 comment above, with each one set to BASEURL
     * plus a path under /api/app/camerad8. S8SHAREDEVICEBYUSER and QUERYSHAREUSERBYDEVICEIDS8 are
     * the exceptions and point under /api/app/netdisks8 instead.
     */
    public static String VIEWCODE  = BASEURL+"/api/app/camerad8/viewCode";
    public static String SHAREDEVICEBYUSER  = BASEURL+"/api/app/camerad8/ShareDeviceByUser";
    /**
     * The path suffix ShareDeviceByUser is the same as SHAREDEVICEBYUSER's, but it sits under
     * netdisks8 rather than camerad8. Callers choose between the two by device module. A third
     * variant, SHAREDEVICE, uses the deviceShareUser module.
     */
    public static String S8SHAREDEVICEBYUSER  = BASEURL+"/api/app/netdisks8/ShareDeviceByUser";
    public static String DEVICEINVITE  = BASEURL+"/api/app/camerad8/deviceInvite";
    public static String GETCAMERAD8P2PID  = BASEURL+"/api/app/camerad8/getCamerad8P2pId";
    public static String GETCAMERAD8USERLIST  = BASEURL+"/api/app/camerad8/getCamerad8UserList";
    /**
     * This is a separate upload target from UPLOAD_FILE (D8MessageBoard/fileUpload) and UPFILE
     * (storage/storageFile). Using one of the others would send the file to a different server
     * handler.
     */
    public static String D8IMGUPLOAD  = BASEURL+"/api/app/camerad8/imgUpload";
    public static String QUERYSHAREUSERBYDEVICEID  = BASEURL+"/api/app/camerad8/queryShareUserByDeviceId";
    /**
     * This is the netdisks8 counterpart of QUERYSHAREUSERBYDEVICEID, with the same suffix under a
     * different module. QUERYSHAREUSERLIST uses the same suffix under deviceShareUser.
     */
    public static String QUERYSHAREUSERBYDEVICEIDS8  = BASEURL+"/api/app/netdisks8/queryShareUserByDeviceId";
    /**
     * The path is selectDeviceInfoById, and this field forms the read side paired with
     * UPDATED8SOSPHONE, which writes through updateSosPhone.
     */
    public static String GETD8SOSPHONE  = BASEURL+"/api/app/camerad8/selectDeviceInfoById";
    public static String UPDATED8SOSPHONE  = BASEURL+"/api/app/camerad8/updateSosPhone";
    public static String SHARECONFIRM  = BASEURL+"/api/app/camerad8/shareConfirm";
    public static String GETD8DEVICELIST  = BASEURL+"/api/app/camerad8/deviceList";
    /**
     * This permission update goes through the camerad8 module, as does UPDATEHOMEPERMISSION on the
     * next line. UPDATEUSERPERMISSION further down uses the same updateHomePermission suffix under
     * netdisks8, so the two home-permission fields reach different handlers.
     */
    public static String UPDATEDEVICEPERMISSION  = BASEURL+"/api/app/camerad8/updateDevicePermission";
    public static String UPDATEHOMEPERMISSION  = BASEURL+"/api/app/camerad8/updateHomePermission";
    /**
     * The path is camerad8/removeDevice, which is distinct from REMOVEDEVICE and
     * DELETEDEVICERELATION. Those two both go to device/deleteDeviceRelation.
     */
    public static String REMOVED8DEVICE  = BASEURL+"/api/app/camerad8/removeDevice";
    public static String QUERYPERMISSONUSER  = BASEURL+"/api/app/camerad8/queryPermissionUser";
    public static String SELECTHOMEPIC  = BASEURL+"/api/app/camerad8/selectHomePic";
    /**
     * The camerad8 isAdminDevice endpoint is paired with HOMEISADMINDEVICE, which has the same
     * suffix under netdisks8.
     */
    public static String ISADMINDEVICE  = BASEURL+"/api/app/camerad8/isAdminDevice";
    public static String REMOVEHOMEPIC  = BASEURL+"/api/app/camerad8/removeHomePic";

    //查询版本日志
    public static String QUERYVERSIONLOG  = BASEURL+"/api/app/ProductVersion/queryVersionLog";

    //S8网络硬盘请求
    public static String INSERTOPERATE  = BASEURL+"/api/app/netdisks8/insertOperate";
    /**
     * The suffix deleteByUserIdAndDeviceId is shared with DELSHAREUSER, which sits under
     * deviceShareUser, while this one is routed to netdisks8.
     */
    public static String DELETES8SHARE  = BASEURL+"/api/app/netdisks8/deleteByUserIdAndDeviceId";
    /**
     * The path is netdisks8/updateDeviceName, which differs from UPDATEDEVICEDEVICENAME
     * (camerad8/updateDeviceDeviceName) and from EDITUSER or EDITROOM.
     */
    public static String EDITA8S8DEVICE  = BASEURL+"/api/app/netdisks8/updateDeviceName";
    /**
     * This is the netdisks8 version of the isAdminDevice check, paired with ISADMINDEVICE under
     * camerad8.
     */
    public static String HOMEISADMINDEVICE  = BASEURL+"/api/app/netdisks8/isAdminDevice";

    //SELECTCALLPHONE查呼叫号码
    public static String SELECTCALLPHONE  = BASEURL+"/api/app/camerad8/selectCallPhone";
    //更新紧急联系人数据
    public static String UPDATEEMERGENCYCONTACT  = BASEURL+"/api/app/kaadasZeroOne/LockKey/Update";
    //获取紧急联系人
    public static String EMERGENCYCONTACT  = BASEURL+"/api/app/kaadasZeroOne/LockKey/linkmanList";

    //升级
    public static String QUERYUPGRADE  = BASEURL+"/api/app/ProductVersion/productVersionIsUpgrade";

    //获取S8批次号
    public static String GETBATCHNO  = BASEURL+"/api/app/netdisks8/getBatchNo";

    //成员更改权限
    public static String UPDATEUSERPERMISSION  = BASEURL+"/api/app/netdisks8/updateHomePermission";


    //添加团队
    public static String ADDTEAM  = BASEURL+"/api/app/s8/company/team/addTeam";
    //编辑团队
    public static String EDITTEAM  = BASEURL+"/api/app/s8/company/team/editTeam";
    //删除团队
    public static String DELTEAM  = BASEURL+"/api/app/s8/company/team/removeTeam";
    //退出团队
    public static String EXITTEAM  = BASEURL+"/api/app/s8/company/teamuser/exitTeam";
    //团队列表
    public static String TEAMLIST  = BASEURL+"/api/app/s8/company/team/teamList";
    //编辑权限数据
    public static String EDITTEAMROLE  = BASEURL+"/api/app/s8/company/teamrole/editTeamRole";
    //获取用户权限数据
    public static String USERROLE  = BASEURL+"/api/app/s8/company/teamrole/userRole";
    //获取团队权限数据
    public static String TEAMUSERROLE  = BASEURL+"/api/app/s8/company/teamrole/teamRole";
    //添加团队成员
    public static String ADDTEAMUSER  = BASEURL+"/api/app/s8/company/teamuser/addTeamUser";
    //删除团队成员
    public static String DELTEAMUSER  = BASEURL+"/api/app/s8/company/teamuser/removeTeamUser";
    //获取团队成员列表
    public static String TEAMUSERLIST  = BASEURL+"/api/app/s8/company/teamuser/teamUserList";
    //获取未选择的用户列表
    public static String UNSELECTEDUSERLIST  = BASEURL+"/api/app/s8/company/teamuser/unselectedUserList";
    //更新设备状态
    public static String UPDATEDEVICESTATUS  = BASEURL+"/api/app/ProductVersion/updateDeviceStatus";
    //更新设备名称
    public static String UPDATEDEVICEDEVICENAME  = BASEURL+"/api/app/camerad8/updateDeviceDeviceName";
    //更新设备home名称
    public static String UPDATENICKNAMEBYID  = BASEURL+"/api/app/camerad8/updateNickNameById";
    //下载短信
    public static String DOWNLOADSMS  = BASEURL+"/api/app/camerad8/downLoadSms";
}
