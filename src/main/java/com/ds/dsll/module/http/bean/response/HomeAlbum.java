/*
 * Album response whose data is a Photo, which has its own code field apart from the inherited one.
 */
package com.ds.dsll.module.http.bean.response;

import com.ds.dsll.module.http.bean.request.Photo;

public class HomeAlbum extends BaseResponse {

    public Photo data;
}
