/*
 * Posts URL-encoded forms asynchronously through one shared OkHttpClient and passes each outcome
 * to an HttpCallBack. OkCall carries the request URL, so the callback can tell requests apart.
 * Static helpers produce MD5 hex digests and random alphanumeric strings.
 */
package com.ds.dsll.minisdk.http;

import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpOp {

   public  static String Tag = "HttpOp" ;
    /**
     * Every request sent by this instance goes through this client, so requests share its
     * connection pool and dispatcher threads.
     */
    public final OkHttpClient HttpClient_;
    public HttpOp()
    {
        HttpClient_  =  new OkHttpClient();
    }

    /**
     * This inner adapter turns OkHttp's Callback into HttpCallBack calls. Both methods run on an
     * OkHttp worker thread, not on the caller's thread. When httpCall is null they only log.
     */
    public class OkCall implements  Callback
    {
        public OkCall(String UrlStr,HttpCallBack pCall)
        {
            SUrl_   = UrlStr;
            httpCall  = pCall ;
        }
        public  HttpCallBack  httpCall;
        public  String SUrl_  = "" ;
        public void onFailure(Call call, IOException e) {
            Log.d("ok 3", "onFailure: ");
            if ( httpCall != null )
            {
                httpCall.onFailure(SUrl_,e);
            }
        }

        public void onResponse(Call call, Response response) throws IOException {
            // Reads the whole body into memory, which also consumes it. Non-2xx statuses arrive
            // here too, with the status code passed as nRes.
            String RetStr = response.body().string() ;
            Log.d("ok 3", "onResponse: "+ RetStr);
            if ( httpCall != null )
            {
                httpCall.onResponse(SUrl_,response.code(),RetStr);
            }
        }
    }


    public static  String  Md5( String strSrc) throws NoSuchAlgorithmException
    {
        MessageDigest msgDigest = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset. The 16-byte digest becomes 32 lowercase hex
        // characters.
        byte[] bytSig = msgDigest.digest(strSrc.getBytes());

        return  HttpOp.printHexBinary(bytSig);
    }

    public static   String getRandomString(int length){
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer buf = new StringBuffer();
       int len =  chars.length() ;
        // Each character is picked independently from the 62 listed. A length of 0 or less yields
        // an empty string.
        for (int i = 0; i < length; i++) {
            int num = random.nextInt( len)  ;
            buf.append( chars.charAt(num));
        }
        return buf.toString();
    }

    public final static char[] hexCode = "0123456789abcdef".toCharArray();

        public static String printHexBinary(byte[] data) {
            StringBuilder r = new StringBuilder(data.length*2);
            for ( byte b : data) {
                // Masking after the shift drops sign extension: byte 0xAB gives indexes 10 and 11,
                // which append "ab".
                r.append(hexCode[(b >> 4) & 0xF]);
                r.append(hexCode[(b & 0xF)]);
            }
            return r.toString();
        }

    /**
     * Returns 0 as soon as the request is queued, before any network I/O. The result arrives later
     * through pCall. Duplicate keys become repeated fields.
     */
    public  int SendPostFormData(String UrlStr,List<FormKeyData> args,HttpCallBack pCall)
    {
        FormBody.Builder  FormBuild  = new FormBody.Builder();
        for ( FormKeyData KeyValue: args) {
            FormBuild.add(KeyValue.strKey,KeyValue.strValue);
        }

        FormBody formBody = FormBuild.build() ;

        Request Req = new  Request.Builder().post(formBody).url(UrlStr).build() ;
        Call  call = HttpClient_.newCall(Req);
        call.enqueue(new OkCall(UrlStr,pCall));
        return 0 ;
    }

}
