/*
 * Sends a wake-up request for one lock to the server and reports the outcome through Callback.
 * action picks the endpoint by testing productNo against the L8, H8 and A8 series in that order.
 * The request's subscription sits in slot 0 of a two-slot DisposeArray, and that slot is released
 * when the response arrives or when dispose is called. The user token is read once at
 * construction, so later token changes are not seen by this instance.
 */
package com.ds.dsll.product.a8.tool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.product.lock.core.LockType;

public class ApiWakeUp {

    /**
     * Slot 0 holds the pending wake-up request so that it can be released either on response or by
     * dispose().
     */
    public final DisposeArray disposeArray = new DisposeArray(2);
    public final Callback callback;
    /**
     * Captured once from UserData when the object is built and sent with every request from
     * action().
     */
    public final String token;
    public final String identify;
    public final String productNo;

    public ApiWakeUp(String identify,String productNo, Callback callback) {
        this.callback = callback;
        this.identify = identify;
        this.token = UserData.INSTANCE.getToken();
        this.productNo = productNo;
    }


    private void notifyRunMsg(){
        disposeArray.set(1,new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                if (event.what == 101){
                    String runMsg = (String) event.arg3;
                    if (runMsg.contains("method")){
                        JSONObject msgObj = JSON.parseObject(runMsg);
                        if (msgObj == null) {
                            return;
                        }
                        if (msgObj.containsKey("method") && msgObj.getString("method").equals("APP")) {
                            if (msgObj.containsKey("data")) {
                                JSONObject dataObj = JSON.parseObject(msgObj.getString("data"));
                                if (dataObj != null) {
                                    if (dataObj.containsKey("operation")) {
                                        String operation = dataObj.getString("operation");
                                        if ("Run".equals(operation)) {
                                            callback.onWakeUp(true);
                                            disposeArray.dispose(1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }



    /**
     * The series checks run in order, so the first matching series picks the endpoint. A productNo
     * that matches none of the three sends nothing, and the callback is never called. Each call
     * replaces whatever is in slot 0.
     */
    public void action() {
        if (LockType.isL8Series(productNo)){
            disposeArray.set(0,HttpContext.apply(HttpContext.getApi().l8ProWakeUp(identify,token))
                    .subscribeWith(new RespObserver<Response>() {
                        @Override
                        public void onCompleted(int type, Response o) {
                            // The slot is released before the callback runs. Only a server code of
                            // 0 reports true, and any other code reports false.
                            disposeArray.dispose(0);
                            callback.onWakeUp(o.code == 0);
                        }
                    }));
        }else if (LockType.isH8Series(productNo)){
            disposeArray.set(0,HttpContext.apply(HttpContext.getApi().h8WakeUp(identify,token))
                    .subscribeWith(new RespObserver<Response>() {
                        @Override
                        public void onCompleted(int type, Response o) {
                            disposeArray.dispose(0);
                            callback.onWakeUp(o.code == 0);
                        }
                    }));
        }else if (LockType.isA8Series(productNo)){
            disposeArray.set(0,HttpContext.apply(HttpContext.getApi().newA8WakeUp(identify,token))
                    .subscribeWith(new RespObserver<Response>() {
                        @Override
                        public void onCompleted(int type, Response o) {
                            disposeArray.dispose(0);
                            callback.onWakeUp(o.code == 0);
                        }
                    }));
        }
    }

    /**
     * Releases every held subscription. Call it when the caller goes away before a response comes
     * back.
     */
    public void dispose(){
        disposeArray.dispose();
    }

    /**
     * Receives true only when the server answered with code 0.
     */
    public interface Callback{
        void onWakeUp(boolean wakeUp);
    }



}
