/*
 * Wraps a Paho MqttAndroidClient built by MqttConfig and registers itself as that client's
 * callback, so connect, loss, delivery and incoming-message events all go to one CallBack as
 * status codes or messages. The constructor builds the client and options but does not connect, so
 * connect() must be called before publishes and subscriptions can reach a connected broker.
 * close() releases the client and sets it to null, and after that every connect, send, subscribe
 * and unsubscribe call does nothing. Each network call catches its own exceptions and only prints
 * them, so callers learn of failures only through the CallBack, or not at all.
 */
package com.ds.dsll.module.mqtt;

import android.content.Context;
import android.util.Log;

import com.ds.dsll.module.base.util.LogUtil;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;

public class MqttTool implements MqttCallbackExtended {
    public final Context mContext;
    public final CallBack mCallback;
    /**
     * Stays null if MqttConfig threw during construction, and becomes null after close(); every
     * method checks it before use.
     */
    public MqttAndroidClient client;
    /**
     * Passed unchanged to each connect() call; stays null if getOptions threw.
     */
    public MqttConnectOptions options;
    /**
     * Only ever incremented, so once it reaches 2 a failed connect is no longer retried for the
     * rest of this object's life.
     */
    public int retryTimes = 0;

    /**
     * Builds the client at once but opens no connection; call connect() afterwards.
     */
    public MqttTool(Context context, String clientId, CallBack callback) {
        this.mContext = context;
        this.mCallback = callback;
        init();
    }

    private void init() {
        initClient();
    }

    private void initClient() {
        MqttConfig mqttConfig = new MqttConfig(mContext);
        try {
            options = mqttConfig.getOptions();
            client = mqttConfig.getClient();
            // Registering this object sends the client's events to connectComplete,
            // connectionLost, deliveryComplete and messageArrived below; if getOptions or
            // getClient throws, the error is only logged and client stays null.
            client.setCallback(this);
        } catch (Exception e) {
            LogUtil.e("pcm", "connection failed:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Closes the client, releases its service resources, waits 50 ms, then asks for a disconnect;
     * any exception is printed and swallowed.
     */
    public void close() {
        if (client != null) {
            Log.i("pcm", "mqtt_destroy client");
            try {
                client.close();
                client.unregisterResources();
                Thread.sleep(50);
                Log.i("pcm", "disconnect client");
                client.disconnect();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when the calls above threw, so a second close() does nothing.
            client = null;
        }
    }

    /**
     * 连接mqtt服务端
     */
    public void connect() {
        Log.i("MQTT", "Ready to connect.");
        // Does nothing when initClient failed or close() has already run.
        if (client == null) return;
        {
            try {
                // connect is asynchronous: the token's listener gets only the failure path here,
                // while success reaches the CallBack through connectComplete.
                IMqttToken iMqttToken = client.connect(options);
                iMqttToken.setActionCallback(new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        LogUtil.d("pcm", "connect onFailure");
                        // Example: the first failure with retryTimes 0 starts a new connect and
                        // sets it to 1, the second failure sets it to 2, and a third failure is
                        // only logged.
                        if (retryTimes < 2) {
                            connect();
                            retryTimes++;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        LogUtil.d("pcm", "connect complete:" + reconnect);
        if (mCallback != null) {
            // Status 1 is sent both for the first connect and for automatic reconnects, because
            // the reconnect flag is not passed on.
            mCallback.statusCallback(1);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        LogUtil.e("pcm", "connection Lost");
        if (mCallback != null) {
            // Status 2 tells the CallBack the connection dropped; nothing here tries to reconnect.
            mCallback.statusCallback(2);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        LogUtil.d("delivery", "deliveryComplete:" + token.toString());
        if (mCallback != null) {
            // Status 3 is sent once for each completed delivery, whichever send method published
            // the message.
            mCallback.statusCallback(3);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // Exceptions from the CallBack, including JSONException, are caught here so they never
        // reach the MQTT client.
        try {
            if (mCallback != null) {
                mCallback.onMessage(topic, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes raw bytes with the message's default QoS and no listener, so the outcome is seen
     * only through deliveryComplete.
     */
    public void sendMqttByteMsg(String topic, byte[] msg) {
        try {
            MqttMessage message = new MqttMessage(msg);
            if (client != null) {
                client.publish(topic, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMqttMsg(String topic, String msg) {
        try {
            // getBytes uses the platform default charset.
            MqttMessage message = new MqttMessage(msg.getBytes());
            if (client != null) {
                // The listener only logs the outcome; the user context argument is null.
                client.publish(topic, message, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        LogUtil.d("TraceMqtt", "sendMqttMsg onSuccess");
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        LogUtil.d("TraceMqtt", "sendMqttMsg failed  iMqttToken:" + iMqttToken + "     throwable:" + throwable);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendQosMqtt(String topic, String msg, int qos) {
        try {
            MqttMessage message = new MqttMessage(msg.getBytes());
            // setQos rejects values outside 0 to 2 by throwing, and the catch below then drops the
            // message without sending it.
            message.setQos(qos);
            if (client != null) {
                client.publish(topic, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 订阅主题
     *
     * @param topic 主题
     * @param qos   消息质量
     */
    public void subscribe(String topic, int qos) {
        if (client != null) {
            try {
                // Messages on this topic come back through messageArrived and then
                // CallBack.onMessage.
                client.subscribe(topic, qos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void unsubscribe(String topic) {
        if (client != null) {
            try {
                client.unsubscribe(topic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 订阅主题集合
     *
     * @param topics 主题集合列表
     * @param qos    消息质量
     */
    public void subscribe(String[] topics, int[] qos) {
        if (client != null) {
            try {
                // The arrays pair by index: topics[i] is subscribed with qos[i].
                client.subscribe(topics, qos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Receives status 1 on connect complete, 2 on connection lost, 3 on delivery complete, and
     * every arrived message.
     */
    public interface CallBack {
        void statusCallback(int status);

        /**
         * May throw JSONException; messageArrived catches and prints it.
         */
        void onMessage(String topic, MqttMessage message) throws JSONException;
    }
}
