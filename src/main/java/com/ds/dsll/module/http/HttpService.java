/*
 * Declares the HTTP contract the app uses to reach its backend, covering login and verification
 * codes, homes, rooms and sharing, device binding and status, lock users and keys, camera albums,
 * message boards, tasks, contacts, gateway buttons, scenes, push settings and file uploads. Each
 * abstract method maps to one request, with the verb, path and any fixed header set by
 * annotations, while its arguments fill query parameters, form fields, a request body or the token
 * header. Retrofit's create call turns the interface into a working object, and every method
 * returns an RxJava Observable, so no request goes out until the caller subscribes. The interface
 * holds no state; the session token is passed in on every authenticated call. Several paths are
 * shared by two or more methods that differ only in which parameters they send or how the reply is
 * typed.
 */
package com.ds.dsll.module.http;

import com.ds.dsll.app.smart.bean.SceneOpenDefaultBean;
import com.ds.dsll.app.smart.bean.SceneOrAutomationBean;
import com.ds.dsll.app.smart.bean.SelectDeviceBean;
import com.ds.dsll.app.smart.bean.SelectDeviceDetailsBean;
import com.ds.dsll.app.smart.intelligence.SceneItem;
import com.ds.dsll.module.http.bean.request.AddD8TaskBean;
import com.ds.dsll.module.http.bean.request.AddD8UserBean;
import com.ds.dsll.module.http.bean.request.AddLockKeyBody;
import com.ds.dsll.module.http.bean.request.AddLog;
import com.ds.dsll.module.http.bean.request.AddMeasureBean;
import com.ds.dsll.module.http.bean.request.BindDeviceBean;
import com.ds.dsll.module.http.bean.request.CodeRegInfo;
import com.ds.dsll.module.http.bean.request.EditD8TaskBean;
import com.ds.dsll.module.http.bean.request.GenCodeInfo;
import com.ds.dsll.module.http.bean.request.GetVCodeBean;
import com.ds.dsll.module.http.bean.request.ModifyLockKey;
import com.ds.dsll.module.http.bean.request.PwdRegInfo;
import com.ds.dsll.module.http.bean.request.SetPwdBean;
import com.ds.dsll.module.http.bean.request.UpdateD8User;
import com.ds.dsll.module.http.bean.response.AddMeasureResult;
import com.ds.dsll.module.http.bean.response.AppVersion;
import com.ds.dsll.module.http.bean.response.C8StatusListBean;
import com.ds.dsll.module.http.bean.response.D8TaskBean;
import com.ds.dsll.module.http.bean.response.D8TaskListBean;
import com.ds.dsll.module.http.bean.response.D8TaskStatus;
import com.ds.dsll.module.http.bean.response.D8UserFlag;
import com.ds.dsll.module.http.bean.response.D8UsersBean;
import com.ds.dsll.module.http.bean.response.D8Version;
import com.ds.dsll.module.http.bean.response.DeviceRelation;
import com.ds.dsll.module.http.bean.response.DeviceStatus;
import com.ds.dsll.module.http.bean.response.FamilyMemberBean;
import com.ds.dsll.module.http.bean.response.GetFamilyListBean;
import com.ds.dsll.module.http.bean.response.HomeAlbum;
import com.ds.dsll.module.http.bean.response.HomeShareBean;
import com.ds.dsll.module.http.bean.response.LockStatusBean;
import com.ds.dsll.module.http.bean.response.LockUserBean;
import com.ds.dsll.module.http.bean.response.LoginUserBean;
import com.ds.dsll.module.http.bean.response.MeasureResultList;
import com.ds.dsll.module.http.bean.response.MemberStatus;
import com.ds.dsll.module.http.bean.response.NewVersion;
import com.ds.dsll.module.http.bean.response.P8BtnSettingBean;
import com.ds.dsll.module.http.bean.response.PushRule;
import com.ds.dsll.module.http.bean.response.PushUserBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.http.bean.response.Room;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.module.http.bean.response.S8ShareUserBean;
import com.ds.dsll.module.http.bean.response.ShareDevice;
import com.ds.dsll.module.http.bean.response.ShareUser;
import com.ds.dsll.module.http.bean.response.UserProfile;
import com.ds.dsll.module.http.bean.response.VersionMsg;
import com.ds.dsll.old.bean.AddBoardMsgBean;
import com.ds.dsll.old.bean.CalendarBean;
import com.ds.dsll.old.bean.DeviceInfo;
import com.ds.dsll.old.bean.EditBoardMsgBean;
import com.ds.dsll.old.bean.GetBoardMsgResponseBean;
import com.ds.dsll.old.bean.RedDotBean;
import com.ds.dsll.old.bean.TeleOpenDoorBean;
import com.ds.dsll.old.bean.UserPassageListBean;
import com.ds.dsll.old.bean.UserPassageNumberBean;
import com.ds.dsll.product.c8.ui.bean.C8BannerBean;
import com.ds.dsll.product.c8.ui.bean.CompanyBean;
import com.ds.dsll.product.c8.ui.bean.FunctionBean;
import com.ds.dsll.product.d8.bean.CopyOrMoveBean;
import com.ds.dsll.product.d8.bean.ImagesBean;
import com.ds.dsll.product.d8.bean.PhotoFolderBean;
import com.ds.dsll.product.d8.bean.PhotoListBean;
import com.ds.dsll.product.d8.bean.SelectTaskRateBean;
import com.ds.dsll.product.d8.ui.calendar.bean.ImageBean;
import com.ds.dsll.product.d8.ui.grow.bean.SelectTaskAppCountBean;
import com.ds.dsll.product.d8.ui.grow.bean.SelectTaskDurationBean;
import com.ds.dsll.product.d8.ui.grow.bean.SelectTaskRecordBean;
import com.ds.dsll.product.p8.bean.ButtonScene;
import com.ds.dsll.product.p8.bean.PhySwitchDevice;
import com.ds.dsll.product.t8.bean.CallLogListBean;
import com.ds.dsll.product.t8.bean.ContactBean;
import com.ds.dsll.product.t8.bean.RecordBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Paths that start with a slash replace any path on the base URL, so only its scheme and host
 * apply to them. Retrofit leaves out a query or header whose value is null, so a null token sends
 * the request with no token header at all. Primitive int and long parameters can never be null, so
 * they are always sent, with zero going out as "0".
 */
public interface HttpService {
    /**
     * Password login sends no token because the caller has none yet. The body object is serialized
     * by the converter configured on the Retrofit instance. It returns the same LoginUserBean as
     * the other two login calls, so one handler can process all three results.
     */
    @Headers({"version:v_2_0_1"})
    @POST("/api/wap/user/appLogin")
    Observable<LoginUserBean> appLogin(@Body PwdRegInfo data);

    /**
     * Asks the server to send a verification code, with no token and no fixed version header. The
     * generic Response only reports whether the request was accepted, and the code itself is not
     * returned here.
     */
    @POST("/api/wap/user/getSmsCode")
    Observable<Response> getVCode(@Body GetVCodeBean vCodeBean);

    /**
     * Code-based login. It carries the same fixed version header as appLogin and shares its result
     * type, so the caller can reuse the same success path.
     */
    @Headers({"version:v_2_0_1"})
    @POST("/api/wap/user/appVerifyLogin")
    Observable<LoginUserBean> verCodeLogin(@Body CodeRegInfo data);

    /**
     * Unlike the other calls, the token here travels as a query parameter and not as a header, so
     * it appears in the request URL. If any of the four values is null, that parameter is dropped
     * from the query string.
     */
    @Headers({"version:v_2_0_1"})
    @POST("/api/wap/user/tokenLogin")
    Observable<LoginUserBean> tokenLogin(@Query("mobile") String mobile, @Query("phoneVersion") String phone, @Query("appVersion") String app, @Query("token") String token);

    /**
     * Wake-up request for one lock family. The argument named mobileNo is sent under the query
     * name identify. The next two methods are identical except for their paths, so choosing the
     * wrong method wakes the wrong product line.
     */
    @POST("/api/app/doorlockh8/wakeUp")
    Observable<Response> h8WakeUp(@Query("identify") String mobileNo, @Header("token") String user_token);

    @POST("/api/app/doorlockl8/wakeUp")
    Observable<Response> l8ProWakeUp(@Query("identify") String mobileNo, @Header("token") String user_token);

    /**
     * Same contract as the two wake-up calls above it. Only the path segment selects the target
     * device family.
     */
    @POST("/api/app/doorlocka8c/wakeUp")
    Observable<Response> newA8WakeUp(@Query("identify") String mobileNo, @Header("token") String user_token);

    /**
     * Lists the shares offered to this user. Its reply feeds confirmShare, which accepts or
     * refuses a share by its DeviceShareUserId.
     */
    @Headers({"version:v_2_0_2"})
    @POST("/api/app/deviceShareUser/queryShare")
    Observable<ShareDevice> queryShare(@Query("userId") String user_id, @Header("token") String user_token);

    /**
     * Binds a device to the account. Retrofit rejects a null body argument with an exception
     * before any request is sent, so the caller must always supply a BindDeviceBean.
     */
    @Headers({"version:v_2_0_2"})
    @POST("/api/app/device/addByDeviceId")
    Observable<Response> addDevice(@Body BindDeviceBean bindDeviceBean, @Header("token") String user_token);

    /**
     * The query key DeviceShareUserId starts with a capital letter. Query names are
     * case-sensitive, so this spelling must stay as it is. The status is sent verbatim, and its
     * accepted values are whatever the server defines.
     */
    @Headers({"version:v_2_0_2"})
    @POST("/api/app/deviceShareUser/shareConfirm")
    Observable<Response> confirmShare(@Query("DeviceShareUserId") String DeviceShareUserId, @Query("status") String status, @Header("token") String user_token);

    /**
     * Looks a device up by its code rather than its id and returns its relation state.
     */
    @Headers({"version:v_2_0_2"})
    @POST("/api/app/device/queryDeviceRelationStateByCode")
    Observable<DeviceRelation> getDeviceRelation(@Query("deviceCode") String deviceCode, @Header("token") String user_token);

    /**
     * This is a GET request, so the new name travels in the URL. Retrofit percent-encodes query
     * values, which means spaces and non-ASCII characters in the name are escaped, not rejected.
     */
    @Headers({"version:v_2_0_1"})
    @GET("/api/app/device/updateDeviceName")
    Observable<Response> updateDeviceName(@Query("deviceId") String deviceId, @Query("deviceName") String deviceName, @Query("userId") String userId, @Header("token") String user_token);

    /**
     * This path is shared with the next two methods. Each of the three sends userId and only its
     * own field, so a request from any one of them never carries the fields the other two set.
     */
    @POST("/api/app/home/user/edit")
    Observable<UserProfile> modifyAvatar(@Query("userId") String userId, @Query("pic") String pic, @Header("token") String user_token);

    @POST("/api/app/home/user/edit")
    Observable<UserProfile> modifyNickName(@Query("userId") String userId, @Query("nickName") String nickName, @Header("token") String user_token);

    /**
     * Sends the push registration ID through the same edit path as the avatar and nickname calls.
     * It expects only a generic Response instead of a UserProfile.
     */
    @POST("/api/app/home/user/edit")
    Observable<Response> uploadRegistrationID(@Query("userId") String userId, @Query("registrationID") String registrationID, @Header("token") String user_token);

    /**
     * The id is a boxed Long, so passing null leaves out the id parameter entirely, and a null
     * iconId is likewise dropped.
     */
    @Headers({"version:v_2_0_1"})
    @POST("/api/app/room/edit")
    Observable<Response> modifyRoomName(@Query("id") Long id, @Query("name") String name, @Query("iconId") String iconId, @Header("token") String user_token);

    /**
     * Takes the room id as a String, whereas modifyRoomName takes a Long. Both end up as text in
     * the query string.
     */
    @POST("/api/app/room/delete")
    Observable<Response> deleteRoom(@Query("id") String roomId, @Header("token") String user_token);

    /**
     * Creates a room under homeId for uid. getRoomList uses the same two keys to read the rooms
     * back.
     */
    @Headers({"version:v_2_0_2"})
    @POST("/api/app/room/add")
    Observable<Response> addRoom(@Query("name") String name, @Query("uid") String uid, @Query("iconId") String iconId, @Query("homeId") String homeId, @Header("token") String user_token);

    @Headers({"version:v_2_0_2"})
    @POST("/api/app/room/list")
    Observable<Room> getRoomList(@Query("homeId") String homeId, @Query("uid") String uid, @Header("token") String user_token);

    /**
     * The query key is the lowercase deviceid, while most other calls use deviceId. Because keys
     * are case-sensitive, this spelling must be kept.
     */
    @Headers({"version:v_2_0_1"})
    @POST("/api/app/device/getDeviceInfoById")
    Observable<DeviceStatus> getDeviceInfoById(@Query("deviceid") String deviceId, @Header("token") String user_token);

    /**
     * A null roomId, deviceType or isCommon is dropped from the URL, so callers can narrow the
     * list by passing only the filters they need. selectDeviceByPhoneNumber, getSwitchSubList and
     * the two gateway list calls return the same RoomDevices type.
     */
    @Headers({"version:v_2_0_2"})
    @POST("/api/app/device/list")
    Observable<RoomDevices> getRoomDevicesList(@Query("userId") String userId, @Query("roomId") String roomId, @Query("deviceType") String deviceType,@Query("isCommon") String isCommon, @Query("homeId") String homeId, @Header("token") String user_token);

    /**
     * Takes the relation id, which is a different identifier from the deviceId that most calls
     * use.
     */
    @Headers({"version:v_2_0_2"})
    @POST("/api/app/device/deleteDeviceRelation")
    Observable<Response> unbindDevice(@Query("deviceRelationId") String deviceRelationId, @Header("token") String user_token);

    /**
     * Reads the lock configuration. The three config/add methods further down write single fields
     * of it.
     */
    @POST("/api/app/kaadasZeroOne/config/query")
    Observable<LockStatusBean> getLockStatus(@Query("deviceId") String deviceId, @Header("token") String user_token);

    @POST("/api/app/kaadasZeroOne/LockUserAndKey/list")
    Observable<LockUserBean> getLockUser(@Query("deviceId") String deviceId, @Header("token") String user_token);

    /**
     * A key is addressed by deviceId, lockUserId and keyId together.
     */
    @POST("/api/app/kaadasZeroOne/LockKey/remove")
    Observable<Response> removeLockKey(@Query("deviceId") String deviceId, @Query("lockUserId") String lockUserId, @Query("keyId") String keyId, @Header("token") String user_token);

    /**
     * This path is shared with updateLockKey. The two methods differ only in body type, so one
     * server endpoint both creates and changes keys.
     */
    @POST("/api/app/kaadasZeroOne/LockKey/addOrUpdate")
    Observable<Response> addLockKey(@Body AddLockKeyBody body, @Header("token") String user_token);

    @POST("/api/app/kaadasZeroOne/LockKey/addOrUpdate")
    Observable<Response> updateLockKey(@Body ModifyLockKey body, @Header("token") String user_token);

    /**
     * Every value, including the levels, intervals and times, is a String, so the caller must
     * format them before the call. Any null among them is dropped, which lets an update send only
     * the fields that changed.
     */
    @POST("/api/app/kaadasZeroOne/LockUser/addOrUpdate")
    Observable<Response> addLockUser(@Query("deviceId") String deviceId, @Query("lockUserId") String lockUserId, @Query("lockUserLevel") String lockUserLevel, @Query("startInterval") String startInterval, @Query("endInterval") String endInterval, @Query("startTime") String startTime, @Query("endTime") String endTime, @Query("lockUserCycle") String lockUserCycle, @Query("lockUserName") String lockUserName, @Header("token") String user_token);

    @POST("/api/app/kaadasZeroOne/LockUser/remove")
    Observable<Response> removeLockUser(@Query("deviceId") String deviceId, @Query("lockUserId") String lockUserId,  @Header("token") String user_token);

    /**
     * The C8 calls below send the session token as a header. The separate saastoken, where used,
     * travels as a query parameter.
     */
    @Headers({"version:v_2_0_1"})
    @POST("/api/app/c8/saasScanCode")
    Observable<Response> saasScanCode(@Query("code") String code, @Query("mobile") String phoneNumber, @Header("token") String user_token);

    @Headers({"version:v_2_0_1"})
    @POST("/api/app/c8/saasScanStatus")
    Observable<Response> saasScanStatus(@Query("mobile") String mobile, @Query("status") String status, @Query("code") String code, @Header("token") String user_token);

    @Headers({"version:v_2_0_1"})
    @POST("/api/app/c8/getSmartAppMenusByPhoneNum")
    Observable<FunctionBean> getSmartAppMenusByPhoneNum(@Query("phone") String phone, @Query("userId") String userId, @Header("token") String user_token);

    @Headers({"version:v_2_0_1"})
    @POST("/api/app/c8/bannerList")
    Observable<C8BannerBean> bannerList(@Header("token") String user_token);

    @Headers({"version:v_2_0_1"})
    @POST("/api/app/c8/isOpernStatus")
    Observable<Response> isOpernStatus(@Query("identify") String identify, @Query("phone") String phone, @Header("token") String user_token);

    @Headers({"version:v_2_0_1"})
    @POST("/api/app/c8/getSaasToken")
    Observable<Response> getSaasToken(@Query("mobile") String mobile, @Query("identify") String identify, @Header("token") String user_token);

    @Headers({"version:v_2_0_1"})
    @POST("/api/app/c8/getCompany")
    Observable<CompanyBean> getCompany(@Query("phone") String phone, @Header("token") String user_token);

    /**
     * Returns only a generic Response, while getC8StatusList and editC8Status are typed as
     * C8StatusListBean.
     */
    @Headers({"version:v_2_0_1"})
    @POST("/api/app/c8/devicestatus")
    Observable<Response> getC8Status(@Query("identify") String identify, @Query("saastoken") String saastoken, @Header("token") String user_token);

    @Headers({"version:v_2_0_1"})
    @POST("/api/app/c8/statusList")
    Observable<C8StatusListBean> getC8StatusList(@Query("saastoken") String saastoken, @Header("token") String user_token);

    /**
     * The edit call returns the same C8StatusListBean as the list call, so the reply can be parsed
     * the same way.
     */
    @Headers({"version:v_2_0_1"})
    @POST("/api/app/c8/editstatus")
    Observable<C8StatusListBean> editC8Status(@Query("identify") String identify, @Query("workStatus") String workStatus, @Query("displayPic") String displayPic, @Query("saastoken") String saastoken, @Header("token") String user_token);

    @Headers({"version:v_2_0_1"})
    @POST("/api/app/c8/selectDeviceByPhoneNumber")
    Observable<RoomDevices> selectDeviceByPhoneNumber( @Query("phone") String phone , @Query("userId") String userId, @Header("token") String user_token);

    /**
     * Lists the home shares offered to the user. homeShareConfirm then accepts or refuses one by
     * homeId.
     */
    @Headers({"version:v_2_0_2"})
    @POST("/api/app/homeShare/queryShare")
    Observable<HomeShareBean> homeShare(@Query("userId") String user_id, @Header("token") String user_token);

    /**
     * The parameter named user_id is an int and is sent as homeId, so a value is always present.
     */
    @Headers({"version:v_2_0_2"})
    @POST("/api/app/homeShare/shareConfirm")
    Observable<Response> homeShareConfirm(@Query("homeId") int user_id, @Query("status") String status, @Query("userId") String userId, @Header("token") String user_token);

    @POST("/api/app/device/switch/list")
    Observable<RoomDevices> getSwitchSubList(@Query("deviceId") String deviceId, @Query("userId") String userId, @Header("token") String user_token);

    /**
     * The home calls below take homeId as an int, so it is always sent. Only the String parameters
     * can be omitted by passing null.
     */
    @Headers({"version:v_2_0_2"})
    @POST("/api/app/userHome/add")
    Observable<Response> addHome(@Query("name") String name, @Query("userId") String userId, @Header("token") String user_token);

    @Headers({"version:v_2_0_2"})
    @POST("/api/app/userHome/delete")
    Observable<Response> deleteHome(@Query("homeId") int room_id , @Header("token") String user_token);

    /**
     * The argument named userId is sent as the address query value.
     */
    @Headers({"version:v_2_0_2"})
    @POST("/api/app/userHome/edit")
    Observable<Response> editFamily(@Query("homeId") int user_id ,@Query("name") String name, @Query("address") String userId, @Header("token") String user_token);

    @Headers({"version:v_2_0_2"})
    @POST("/api/app/userHome/exit")
    Observable<Response> exitHome(@Query("homeId") int user_id , @Query("userId") String userId, @Header("token") String user_token);

    @Headers({"version:v_2_0_2"})
    @POST("api/app/userHome/list")
    Observable<GetFamilyListBean> getFamilyList(@Query("userId")String user_id, @Header("token") String user_token);

    /**
     * Invites a user to the home by account string. The permissions value is sent as given.
     */
    @Headers({"version:v_2_0_2"})
    @POST("/api/app/homeShare/ShareDeviceByHomeId")
    Observable<Response> inviteHomeMemberByPhone(@Query("homeId")int home_id, @Query("permissions")String permissions, @Query("shareUserAccount") String mobileNo, @Query("userId") String userId, @Header("token") String usertoken);

    @Headers({"version:v_2_0_2"})
    @POST("/api/app/userHome/memberList")
    Observable<FamilyMemberBean> getMemberListByHomeId(@Query("homeId")int homeId , @Header("token") String user_token);



    /**
     * The D8 camera calls below use GET, so every value, file URLs included, is carried in the
     * query string.
     */
    @GET("/api/app/camerad8/selectVersionCurrent")
    Observable<D8Version> getD8VersionInfo(@Query("deviceId") String deviceId, @Header("token") String user_token);

    /**
     * Shares its path and its four query names with uploadHomePic, but in a different argument
     * order. Callers must match by position, because swapping fileName and fileUrl silently
     * changes what is sent.
     */
    @GET("/api/app/camerad8/uploadHomePic")
    Observable<Response> uploadFileUrl(@Query("deviceId") String identify, @Query("fileUrl") String fileUrl, @Query("type") String type, @Query("fileName") String fileName, @Header("token") String user_token);

    @GET("/api/app/camerad8/uploadHomePic")
    Observable<Response> uploadHomePic(@Query("deviceId") String identify,@Query("fileName") String fileName, @Query("fileUrl") String fileUrl, @Query("type") String type, @Header("token") String user_token);

    /**
     * Adds an int folderId, which is always sent. The argument named adress goes out as fileName,
     * and the one named mobileNo goes out as fileUrl.
     */
    @GET("/api/app/camerad8/uploadHomePic2")
    Observable<Response> uploadHomePic2(@Query("deviceId") String identify, @Query("fileName") String adress, @Query("fileUrl") String mobileNo, @Query("type") String type, @Query("folderId") int folderId, @Header("token") String user_token);

    /**
     * Uses the same path as getPicByFolder0 but is typed as HomeAlbum, and it sends no type
     * parameter.
     */
    @GET("/api/app/camerad8/selectHomePic")
    Observable<HomeAlbum> getHomePic(@Query("deviceId") String deviceId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("token") String user_token);

    /**
     * Paging uses int pageNum and pageSize, so both values are always sent.
     */
    @GET("/api/app/camerad8/selectHomePic2")
    Observable<PhotoListBean> getPicByFolder(@Query("deviceId") String deviceId, @Query("folderId") int folderId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("token") String user_token);

    @GET("/api/app/camerad8/selectHomePic")
    Observable<PhotoListBean> getPicByFolder0(@Query("deviceId") String deviceId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("type") String type,  @Header("token") String user_token);

    /**
     * The folder calls below take folderId as a String, while the picture calls take an int. Both
     * become the same text in the query.
     */
    @GET("/api/app/camerad8/selectPicFolder")
    Observable<PhotoFolderBean> getPicFolders(@Query("deviceId") String deviceId, @Header("token") String user_token);

    @GET("/api/app/camerad8/insertPicFolder")
    Observable<Response> insertPicFolder(@Query("deviceId") String deviceId, @Query("folderName") String folderName, @Header("token") String user_token);

    @GET("/api/app/camerad8/removePicFolder")
    Observable<Response> removePicFolder(@Query("folderId") String folderId, @Header("token") String user_token);

    @GET("/api/app/camerad8/updatePicFolder")
    Observable<Response> updatePicFolder(@Query("folderId") String folderId, @Query("folderName") String folderName, @Header("token") String user_token);

    @POST("/api/app/camerad8/d8shotChangeFullUrl")
    Observable<ImageBean> d8shotChangeFullUrl(@Query("adress") String adress, @Header("token") String user_token);

    /**
     * The raw String is the request body, so its encoding depends on the converter configured on
     * the Retrofit instance.
     */
    @POST("/api/app/camerad8/d8Adress")
    Observable<ImagesBean> getImages(@Body String d8Adress, @Header("token") String user_token);

    @GET("/api/app/camerad8/selectDeviceName")
    Observable<Response> getShareName(@Query("userId") String userId, @Query("deviceId") String deviceId, @Header("token") String user_token);
    
    /**
     * This call and the next send no token header.
     */
    @GET("/api/app/camerad8/updateSosPhone")
    Observable<Response> updateSos(@Query("deviceId") String deviceId, @Query("sosPhone") String sos);
    
    @GET("/api/app/camerad8/selectDeviceInfoById")
    Observable<DeviceInfo> getSosNumber(@Query("deviceId") String deviceId);

    @Headers({"version:v_2_0_2"})
    @POST("/api/app/deviceShareUser/queryShareUserByDeviceId")
    Observable<ShareUser> getShareUsersById(@Query("deviceId") String deviceId, @Header("token") String user_token);
    
    @POST("/api/app/camerad8/shareConfirm")
    Observable<Response> confirmD8Share(@Query("DeviceShareUserId") String DeviceShareUserId, @Query("status") String status, @Header("token") String user_token);

    /**
     * Shares a device with the given account. The arguments smd and nick are sent as isSms and
     * nickname.
     */
    @Headers({"version:v_2_0_2"})
    @POST("/api/app/deviceShareUser/ShareDeviceByUser")
    Observable<Response> shareDeviceByUser(@Query("deviceId") String deviceId, @Query("shareUserAccount") String shareUserAccount, @Query("userId") String userId, @Query("isSms") String smd, @Query("nickname") String nick, @Header("token") String user_token);

    @POST("/api/app/ProductVersion/queryNowVersion")
    Observable<VersionMsg> getUpdateVersion(@Query("deviceId") String imei, @Query("type") String type, @Header("token") String user_token);

    /**
     * Shares its path with getVersionLogV2, which additionally sends type and the fixed version
     * header. In both, the argument named showLoadingDialog is the value sent as the token header.
     */
    @POST("/api/app/ProductVersion/queryVersionLog")
    Observable<NewVersion> getVersionLog(@Query("deviceId") String deviceId, @Header("token") String showLoadingDialog);

    @Headers({"version:v_2_0_1"})
    @POST("/api/app/ProductVersion/queryVersionLog")
    Observable<NewVersion> getVersionLogV2(@Query("deviceId") String deviceId, @Query("type") String type, @Header("token") String showLoadingDialog);

    @POST("/api/app/ProductVersion/updateDeviceStatus")
    Observable<Response> postUpdateStatusForDevice(@Query("deviceId") String deviceId,@Query("status") String status, @Query("type") String type, @Header("token") String showLoadingDialog);

    /**
     * This call and the next two post to the same config path, each sending deviceId plus a single
     * field. Because the others are never sent, one call cannot overwrite another's field through
     * a null value.
     */
    @POST("/api/app/kaadasZeroOne/config/add")
    Observable<Response> postSubFwVersion(@Query("deviceId") String mImei,@Query("viceVersion") String viceVersion, @Header("token") String showLoadingDialog);

    @POST("/api/app/kaadasZeroOne/config/add")
    Observable<Response> postNormalOpen(@Query("deviceId") String mImei,@Query("normallyOpenState") String normallyOpenState, @Header("token") String showLoadingDialog);

    @POST("/api/app/kaadasZeroOne/config/add")
    Observable<Response> postWifiFwVersion(@Query("deviceId") String mImei,@Query("wifiFWVersion") String wifiFWVersion, @Header("token") String showLoadingDialog);

    /**
     * Posts an AddLog body to the storage path and returns only a generic Response.
     */
    @POST("/api/http/storage/storageVideo")
    Observable<Response> postLog(@Body AddLog postLog, @Header("token") String showLoadingDialog);

    @POST("/api/app/D8MessageBoard/addD8MessageBoard")
    Observable<Response>  addBoardMsg(@Body AddBoardMsgBean body, @Header("token") String showLoadingDialog);

    /**
     * Paging uses int values, which are always sent. The argument named mUserToken is the token
     * header.
     */
    @POST("/api/app/D8MessageBoard/selectD8MessageBoardList")
    Observable<GetBoardMsgResponseBean> getBoardMsg(@Query("identity") String identity, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("token") String mUserToken);
    /**
     * All the message ids go into one String parameter, whose format is set by the caller.
     */
    @POST("/api/app/D8MessageBoard/removeD8MessageBoards")
    Observable<Response>  deleteBoardMsg(@Query("ids") String ids, @Header("token") String showLoadingDialog);
    @POST("/api/app/D8MessageBoard/editD8MessageBoard")
    Observable<Response>  editBoardMsg(@Body EditBoardMsgBean body, @Header("token") String showLoadingDialog);

    @POST("/api/app/measure/selectAppMeasureByUserId")
    Observable<MeasureResultList> getMeasureResultList(@Query("userId") String userId, @Header("token") String showLoadingDialog);

    @POST("/api/app/measure/add")
    Observable<AddMeasureResult> addMeasure(@Body AddMeasureBean body, @Header("token") String showLoadingDialog);

    /**
     * Version check, with three String filters. Any of them that is null is left out.
     */
    @Headers({"version:v_2_0_1"})
    @POST("/api/app/config/versionSetting/query")
    Observable<AppVersion> getVersion(@Query("appType") String appType, @Query("comparisonValue") String comparisonValue, @Query("versionCode") String versionCode,
                                       @Header("token") String user_token);


    /**
     * The argument named md5 is a GenCodeInfo body. The name refers only to the variable, not to
     * any hashing performed here.
     */
    @POST("/api/app/doorlocka8/addTemporaryKey")
    Observable<Response> createTempKey(@Body GenCodeInfo md5, @Header("token") String showLoadingDialog);

    /**
     * Both user lists return D8UsersBean and differ only by path. The status-based call lets the
     * server choose which users to return.
     */
    @POST("/api/app/d8user/selectUserAll")
    Observable<D8UsersBean> getD8AllUsers(@Query("deviceId") String deviceId, @Header("token") String user_token);

    @POST("/api/app/d8user/selectUserByStatus")
    Observable<D8UsersBean> getD8UserByStatus(@Query("deviceId") String deviceId, @Header("token") String user_token);

    @POST("/api/app/d8user/insertD8user")
    Observable<Response> addD8User(@Body AddD8UserBean addD8UserBean, @Header("token") String showLoadingDialog);

    @POST("/api/app/d8user/updateD8user")
    Observable<Response> updateD8User(@Body UpdateD8User editD8UserBean, @Header("token") String showLoadingDialog);

    /**
     * As with the other ids parameters, multiple ids are packed by the caller into one String.
     */
    @POST("/api/app/d8user/removeD8user")
    Observable<Response> deleteD8User(@Query("ids") String ids, @Header("token") String showLoadingDialog);

    /**
     * The int id and status are always sent, with zero going out as "0".
     */
    @POST("/api/app/d8user/updateStatus")
    Observable<Response> updateUserStatus(@Query("id") int id, @Query("status") int status, @Header("token") String showLoadingDialog);

    /**
     * Returns a typed D8UserFlag. isAdminDevice further down uses a different path and returns
     * only a generic Response.
     */
    @GET("/api/app/camerad8/isAdminDevice")
    Observable<D8UserFlag> getAdminFlagByDevice(@Query("deviceId") String deviceId, @Query("userId") String userId, @Header("token") String showLoadingDialog);

    /**
     * Creates a task. updateD8Task posts a separate EditD8TaskBean body type, and deleteTak
     * removes tasks by a String of ids.
     */
    @POST("/api/app/d8accompany/insertD8AccompanyTask")
    Observable<Response> insertD8Task(@Body AddD8TaskBean addD8UserBean, @Header("token") String showLoadingDialog);

    @POST("/api/app/d8accompany/updateD8AccompanyTask")
    Observable<Response> updateD8Task(@Body EditD8TaskBean editD8TaskBean, @Header("token") String showLoadingDialog);

    @POST("/api/app/d8accompany/remove")
    Observable<Response> deleteTak(@Query("ids") String ids, @Header("token") String showLoadingDialog);

    /**
     * Fetches the tasks for one taskTime value. The time format is whatever the caller passes.
     */
    @POST("/api/app/d8accompany/selectTaskByTime")
    Observable<D8TaskListBean> getD8TaskByTime(@Query("taskTime") String taskTime, @Query("deviceId") String deviceId, @Header("token") String showLoadingDialog);

    @POST("/api/app/d8accompany/selectDateByDeviceId")
    Observable<D8TaskStatus> getAllTask(@Query("deviceId") String deviceId, @Header("token") String user_token);

    @POST("/api/app/d8accompany/selectTaskById")
    Observable<D8TaskBean> getTaskById(@Query("id") int id, @Header("token") String user_token);

    /**
     * The parameter named rate is sent as score. Both the id and the score are ints and are always
     * sent.
     */
    @POST("/api/app/d8accompany/updateScoreById")
    Observable<Response> updateScore(@Query("id") int id, @Query("score") int rate, @Header("token") String user_token);


    @POST("/api/app/calendar/queryByDate")
    Observable<CalendarBean> getCalendarByData(@Query("date") String date, @Header("token") String user_token);


    /**
     * One body type covers both copying and moving photos, so the operation is chosen by the
     * contents of CopyOrMoveBean.
     */
    @POST("/api/app/d8PhotoAlbum/cpMvPhoto")
    Observable<Response> cpMvPhoto(@Body CopyOrMoveBean bean, @Header("token")String showLoadingDialog);

    @POST("/api/app/d8PhotoAlbum/deletePhotoByIds")
    Observable<Response> deletePhotoByIds(@Query("ids") String ids, @Header("token") String user_token);

    /**
     * The argument named mImei is sent as userId.
     */
    @Headers({"version:v_2_0_1"})
    @POST("/api/app/message/queryUnreadMessage")
    Observable<RedDotBean> getUnReadMsg(@Query("userId") String mImei, @Header("token") String showLoadingDialog);

    /**
     * In this call and the two below it, the argument named day is sent as the type query value.
     * selectTaskRecord has no type parameter.
     */
    @POST("/api/app/d8accompany/selectTaskAppCount")
    Observable<SelectTaskAppCountBean> selectTaskAppCount(@Query("deviceId") String deviceId, @Query("taskUserId") String taskUserId, @Query("type") String day, @Header("token") String user_token );

    @POST("/api/app/d8accompany/selectTaskDuration")
    Observable<SelectTaskDurationBean> selectTaskDuration(@Query("deviceId") String deviceId, @Query("taskUserId") String taskUserId, @Query("type") String day, @Header("token") String user_token);

    @POST("/api/app/d8accompany/selectTaskRate")
    Observable<SelectTaskRateBean> selectTaskRate(@Query("deviceId") String deviceId, @Query("taskUserId") String taskUserId, @Query("type") String day, @Header("token") String user_token);

    @POST("/api/app/d8accompany/selectTaskRecord")
    Observable<SelectTaskRecordBean> selectTaskRecord(@Query("deviceId") String deviceId, @Query("taskUserId") String taskUserId, @Header("token") String user_token);

    /**
     * Admin check for a different device path than getAdminFlagByDevice. It replies with a generic
     * Response.
     */
    @POST("/api/app/netdisks8/isAdminDevice")
    Observable<Response> isAdminDevice(@Query("deviceId") String deviceId, @Query("userId") String loginUserId, @Header("token")String showLoadingDialog);

    /**
     * Shares its path with getContactsList. This method parses the reply as ContactBean, while the
     * other leaves it as a generic Response.
     */
    @POST("/api/app/t8/contacts/list")
    Observable<ContactBean> getContacts(@Query("deviceId") String deviceId, @Header("token")String showLoadingDialog);

    /**
     * Shares its path with getSimRecordList, which omits userId and returns only a generic
     * Response.
     */
    @POST("/api/app/t8/callRecord/list")
    Observable<RecordBean> getRecordList(@Query("deviceId") String deviceId, @Query("pageNum") String pageNum, @Query("pageSize") String pageSize, @Query("userId") String userId, @Header("token")String showLoadingDialog);

    /**
     * A null contactId or phone is dropped, which lets the same call list the logs of one contact,
     * one number or the whole device.
     */
    @POST("/api/app/t8/callLog/list")
    Observable<CallLogListBean> getCallLogList(@Query("deviceId") String deviceId, @Query("pageNum") String pageNum, @Query("pageSize") String pageSize, @Query("contactsId") String contactId, @Query("phone") String phone, @Header("token")String showLoadingDialog);

    @POST("/api/app/t8/contacts/list")
    Observable<Response> getContactsList(@Query("deviceId") String deviceId, @Header("token")String showLoadingDialog);

    @POST("/api/app/t8/contacts/remove")
    Observable<Response> deleteContacts(@Query("ids") String ids, @Header("token")String showLoadingDialog);

    /**
     * Every contact field is a separate String query value, and a null field is not sent.
     * editContacts adds an id and otherwise uses the same keys.
     */
    @POST("/api/app/t8/contacts/add")
    Observable<Response> addContacts(@Query("deviceId") String deviceId, @Query("company") String company, @Query("name") String name, @Query("phone") String phone, @Query("position") String position, @Query("sip") String sip, @Query("status") String status, @Query("tel") String tel, @Query("type") String type, @Query("url") String url, @Header("token") String showLoadingDialog);

    @POST("/api/app/t8/contacts/edit")
    Observable<Response> editContacts(@Query("deviceId") String deviceId, @Query("id") String id, @Query("company") String company, @Query("name") String name, @Query("phone") String phone, @Query("position") String position, @Query("sip") String sip, @Query("status") String status, @Query("tel") String tel, @Query("type") String type, @Query("url") String url, @Header("token")String showLoadingDialog);


    @POST("/api/app/t8/callRecord/list")
    Observable<Response> getSimRecordList(@Query("deviceId") String deviceId, @Query("pageNum") String pageNum, @Query("pageSize") String pageSize, @Header("token")String showLoadingDialog);

    /**
     * Removes call records by a caller-built ids String. It is separate from deleteContacts, which
     * uses a different path.
     */
    @POST("/api/app/t8/callRecord/remove")
    Observable<Response> deleteById(@Query("ids") String ids, @Header("token")String showLoadingDialog);

    /**
     * The P8 gateway reads below use GET. The list calls return RoomDevices, the same type as the
     * room device list.
     */
    @GET("/api/app/gatewayP8/queryP8ButtonList")
    Observable<P8BtnSettingBean> queryP8ButtonList(@Query("deviceId") String deviceId, @Query("userId") String userId, @Header("token")String showLoadingDialog);

    @GET("/api/app/gatewayP8/queryP8deviceList")
    Observable<RoomDevices> queryP8SubDeviceList(@Query("deviceId") String deviceId, @Query("userId") String userId, @Query("roomId") String roomId, @Header("token")String showLoadingDialog);


    @GET("/api/app/gatewayP8/queryP8LineDeviceList")
    Observable<RoomDevices> queryP8LineDeviceList(@Query("deviceId") String deviceId, @Query("userId") String userId, @Header("token")String showLoadingDialog);


    @GET("/api/app/gatewayP8/queryP8ButtonSceneList")
    Observable<ButtonScene> queryP8SceneList(@Query("deviceId") String deviceId, @Query("userId") String userId, @Header("token")String showLoadingDialog);

    @GET("/api/app/gatewayP8/queryP8SwitchDeviceList")
    Observable<PhySwitchDevice> querySwitchDeviceList(@Query("deviceId") String deviceId, @Query("userId") String userId, @Header("token")String showLoadingDialog);

    /**
     * This call and updateP8BtnQuick share the update path. This one binds a switch device to the
     * button config, and the other sets the two quick scenes.
     */
    @POST("/api/app/gatewayP8/updateP8Button")
    Observable<Response> updateP8Switch(@Query("gatewayDeviceConfigId") int id, @Query("switchDeviceId") String deviceCode, @Header("token")String showLoadingDialog);

    /**
     * The scene ids are ints and are always sent. Zero goes out as "0", so a scene id cannot be
     * left out of the request.
     */
    @POST("/api/app/gatewayP8/updateP8Button")
    Observable<Response> updateP8BtnQuick(@Query("gatewayDeviceConfigId")int configId, @Query("leftButtonSceneId")int leftId, @Query("rightButtonSceneId")int rightId, @Header("token")String showLoadingDialog);

    /**
     * A null roomId is dropped from the query, which leaves the device list scoped only by home
     * and user.
     */
    @POST("/api/app/scene/querySceneDeviceList")
    Observable<SelectDeviceBean> querySceneDeviceList(@Query("homeId")String homeId, @Query("userId")String userId, @Query("roomId")String roomId, @Header("token")String showLoadingDialog);

    @POST("/api/app/scene/querySceneDeviceAttributeList")
    Observable<SceneOpenDefaultBean> querySceneDeviceAttributeList(@Query("homeId")String homeId, @Query("type")String type, @Query("userId")String userId, @Header("token")String showLoadingDialog);

    /**
     * productId is an int and is always present in the query.
     */
    @POST("/api/app/scene/queryProductAttributeList")
    Observable<SelectDeviceDetailsBean> queryProductAttributeList(@Query("productId") int productId, @Header("token")String showLoadingDialog);

    @POST("/api/app/scene/queryGateway")
    Observable<Response> queryGateway(@Query("homeId")String homeId, @Query("userId")String userId, @Header("token")String showLoadingDialog);

    @POST("/api/app/scene/querySceneList")
    Observable<SceneOrAutomationBean> querySceneList(@Query("homeId")String homeId, @Query("type")String type, @Query("userId")String userId, @Header("token")String showLoadingDialog );

    /**
     * The argument named room_id is sent as sceneId.
     */
    @POST("/api/app/scene/removeScene")
    Observable<Response> removeScene(@Query("sceneId") int room_id , @Header("token") String user_token);

    /**
     * Sends a SceneItem body and expects a SceneItem back, as does updateScene. The caller can
     * therefore read the server's copy of the scene from the reply.
     */
    @POST("/api/app/scene/addScene")
    Observable<SceneItem> addScene(@Body SceneItem addSceneItem, @Header("token")String showLoadingDialog );

    @POST("/api/app/scene/updateScene")
    Observable<SceneItem> updateScene(@Body SceneItem updateSceneItem, @Header("token")String showLoadingDialog);

    /**
     * Sends a remote open request for the device given by the argument named mImei and returns a
     * TeleOpenDoorBean.
     */
    @Headers({"version:v_2_0_1"})
    @POST("/api/app/c8/teleOpenDoor")
    Observable<TeleOpenDoorBean> teleOpenDoor(@Query("deviceId") String mImei, @Header("token") String showLoadingDialog);

    /**
     * The open-switch setting is read and written per device and user. The update call below sends
     * the new value as userOpenAppType.
     */
    @POST("/api/app/userDevicePushConfig/queryDoorLockOpenSwitch")
    Observable<PushUserBean> getOpenSwitchConfig(@Query("deviceId") String mImei, @Query("userId") String userId ,@Header("token") String showLoadingDialog);

    @POST("/api/app/userDevicePushConfig/updateDoorLockOpenSwitch")
    Observable<Response> updateOpenSwitchAppConfig(@Query("deviceId") String mImei, @Query("userId") String userId , @Query("userOpenAppType") String status, @Header("token") String showLoadingDialog);

    /**
     * Push switch for a single lock user. lockUserId picks the user within the device.
     */
    @POST("/api/app/userDevicePushConfig/updateDoorLockUserPushSwitch")
    Observable<Response> updateUserAppPushSwitch(@Query("deviceId") String mImei, @Query("userId") String userId , @Query("appPushStatus") String status, @Query("lockUserId") String lockUserId, @Header("token") String showLoadingDialog);

    /**
     * The long id is always sent. appStatus is a String and is dropped when null.
     */
    @POST("/api/app/userDevicePushConfig/update")
    Observable<Response> updateAppPushConfig(@Query("appStatus") String appStatus, @Query("id") long id, @Header("token") String showLoadingDialog);

    /**
     * Push rules are filtered by pushType. A null pushType leaves the filter out.
     */
    @POST("/api/app/userDevicePushConfig/list")
    Observable<PushRule> getPushRules(@Query("deviceId")String deviceId, @Query("userId") String userId, @Query("pushType") String pushType ,@Header("token") String showLoadingDialog);

    @POST("/api/app/netdisks8/queryShareUserByDeviceId")
    Observable<S8ShareUserBean> getS8ShareUser(@Query("deviceId") String deviceId, @Header("token") String mUserToken);

    /**
     * Uses the same DeviceShareUserId and status keys as the other share confirmations, but on the
     * netdisk path.
     */
    @POST("/api/app/netdisks8/shareConfirm")
    Observable<Response> confirmS8Share(@Query("DeviceShareUserId") String DeviceShareUserId, @Query("status") String status, @Header("token") String mUserToken);

    /**
     * The RequestBody is sent as it is, with its own content type, so the caller builds the
     * multipart body. The three upload calls differ only in path, and the last one adds a query
     * value.
     */
    @POST("/api/app/home/imgUpload")
    Observable<Response> uploadImg(@Body RequestBody parts, @Header("token") String mUserToken);

    @POST("/api/app/D8MessageBoard/fileUpload")
    Observable<Response> uploadFile(@Body RequestBody parts, @Header("token") String mUserToken);

    /**
     * Sends the query key floder with exactly that spelling.
     */
    @POST("/api/app/home/fileUpload")
    Observable<Response> uploadHomeFile(@Body RequestBody parts, @Query("floder") String floder, @Header("token") String mUserToken);

    @GET("/api/app/member/getMemberStatus")
    Observable<MemberStatus> getMemberStatus(@Query("userId") String userId, @Header("token") String token);

    /**
     * Several device ids go into one deviceIds String. roomId names the target room, and a null
     * value drops it from the query.
     */
    @POST("/api/app/device/relevanceRoomId")
    Observable<Response> moveOutRoom(@Query("deviceIds") String deviceIds, @Query("userId") String userId, @Query("roomId") String roomId, @Query("homeId") String homeId, @Header("token") String token);

    /**
     * The only form-encoded call. Code, mobile and password travel as form fields in the body,
     * there is no token header, and a null field is left out.
     */
    @FormUrlEncoded
    @POST("/api/wap/user/appResetPassword")
    Observable<Response> resetPwd(@Field("code") String code, @Field("mobile") String mobile, @Field("password") String password);

    /**
     * Unlike resetPwd, this call needs the session token and sends a SetPwdBean body.
     */
    @POST("/api/wap/user/newUserEditPassword")
    Observable<Response> setUserPwd(@Body SetPwdBean setPwdBean, @Header("token") String token);

    /**
     * Lists passage records for the device. The type value is sent as passed.
     */
    @POST("/api/app/c8/queryUserPassageList")
    Observable<UserPassageListBean> queryUserPassageList(@Query("deviceId") String deviceId, @Query("type") String type, @Header("token") String token);

}
