/*
 * Retrofit interface in which each method returns an RxJava Observable for one backend endpoint.
 * The endpoints cover share names, home album upload and listing, SOS phone number, device
 * relation and binding, calendar queries, and message board add, edit, delete, upload and list.
 * Arguments become query parameters, a JSON body, a raw RequestBody or a token header. updateSos
 * and getSosNumber send no token.
 */
package com.ds.dsll.rtc.http;

import com.ds.dsll.bean.AddBoardMsgBean;
import com.ds.dsll.bean.CalendarBean;
import com.ds.dsll.bean.DeviceInfo;
import com.ds.dsll.bean.EditBoardMsgBean;
import com.ds.dsll.bean.GetBoardMsgResponseBean;
import com.ds.dsll.bean.Response;
import com.ds.dsll.rtc.http.bean.BindDeviceBean;
import com.ds.dsll.rtc.http.bean.DeviceRelation;
import com.ds.dsll.rtc.http.bean.HomeAlbum;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Each method only builds the Observable, and the request is made when it is subscribed. With the
 * Retrofit RxJava adapter, a non-2xx status arrives in onError as an HttpException, which
 * RespObserver maps to its error codes.
 */
public interface HttpService {
  // 获取共享我的用户
  @GET("/api/app/camerad8/selectDeviceName")
  Observable<Response> getShareName(@Query("userId") String userId,@Query("deviceId") String deviceId,@Header("token") String token);
  //上传相册
  @GET("/api/app/camerad8/uploadHomePic")
  Observable<Response> uploadFileUrl(@Query("deviceId") String deviceId, @Query("fileUrl") String fileUrl,
                                     @Query("type") String type, @Query("fileName") String fileName, @Header("token") String token);
  //获取首页相册数据
  @GET("/api/app/camerad8/selectHomePic")
  Observable<HomeAlbum> getHomePic(@Query("deviceId") String deviceId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize,
                                   @Header("token") String token);
  //更新呼救电话号
  @GET("/api/app/camerad8/updateSosPhone")
  Observable<Response> updateSos(@Query("deviceId") String deviceId,@Query("sosPhone") String sosPhone);
  //获取呼救电话号
  @GET("/api/app/camerad8/selectDeviceInfoById")
  Observable<DeviceInfo> getSosNumber(@Query("deviceId") String deviceId);

  // 根据设备号查询绑定关系
  @POST("/api/app/device/queryDeviceRelationStateByCode")
  Observable<DeviceRelation> getDeviceRelation(@Query("deviceCode") String deviceCode,@Header("token") String token);
  /**
   * The date goes in the query string even though the method is POST, and the response is parsed
   * into CalendarBean.
   */
  @POST("/api/app/calendar/queryByDate")
  Observable<CalendarBean> getCalendarByData(@Query("date") String date,@Header("token") String token);
  //绑定设备
  @POST("/api/app/device/addByDeviceId")
  Observable<Response> addDevice(@Body BindDeviceBean body, @Header("token") String token);
  //添加留言板
  @POST("/api/app/D8MessageBoard/addD8MessageBoard")
  Observable<Response> addBoardMsg(@Body AddBoardMsgBean body, @Header("token") String token);
    ////编辑留言板
  @POST("/api/app/D8MessageBoard/editD8MessageBoard")
  Observable<Response> editBoardMsg(@Body EditBoardMsgBean body, @Header("token") String token);
  //留言板 删除 ids逗号隔开
  @POST("/api/app/D8MessageBoard/removeD8MessageBoards")
  Observable<Response> deleteBoardMsg(@Query("ids") String ids, @Header("token") String token);
  //接收文件上传返回
  @POST("/api/app/D8MessageBoard/fileUpload")
  Observable<Response> uploadFile(@Body RequestBody body, @Header("token") String token);
  //获取留言板列表
  @POST("/api/app/D8MessageBoard/selectD8MessageBoardList")
  Observable<GetBoardMsgResponseBean> getBoardMsg(@Query("identity") String code, @Query("pageNum") int pageNum,
                                                  @Query("pageSize") int pageSize, @Header("token") String token);


}
