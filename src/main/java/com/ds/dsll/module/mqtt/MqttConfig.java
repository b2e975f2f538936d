/*
 * Holds the MQTT broker address and login, chosen by debug mode, and builds the Paho Android
 * client and connect options from them. The constructor fills the fields through initConfig, so
 * getClient and getOptions read settled values. Outside debug mode the options carry a TLS socket
 * factory built from three asset files.
 */
package com.ds.dsll.module.mqtt;

import android.content.Context;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class MqttConfig {

    public String serverUri;
    public String userName;
    public String passWord;
    public final Context context;

    public MqttConfig(Context context) {
        this.context = context;
        initConfig();
    }

    /**
     * Returns null when the asset can't be opened; the IOException is only printed.
     */
    private InputStream getInputStream(String file) {
        InputStream inputStream = null;
        try {
            inputStream = this.context.getAssets().open(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    private void initConfig() {
        // In both modes the system property dsll.mqtt, when set, overrides the default server URI.
        if (AppContext.getDebugMode()) {
            serverUri = System.getProperty("dsll.mqtt", "tcp://203.0.113.1:1883");
            userName = "admin";
            passWord = "YOUR_DEBUG_MQTT_PASSWORD";
        } else {
            serverUri = System.getProperty("dsll.mqtt", "ssl://mqtt.broker.example:8883");
            userName = "doorlock_x10";
            passWord = "YOUR_MQTT_PASSWORD";
        }
    }

    public MqttAndroidClient getClient() {
        // A fresh id is built on each call from the current time in milliseconds, so clients built
        // in different milliseconds get different ids.
        String clientId = "app" + System.currentTimeMillis();
        LogUtil.d("pcm", "mqtt_init, client id:" + clientId);
        return new MqttAndroidClient(this.context, serverUri, clientId);
    }

    public MqttConnectOptions getOptions() {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(userName);
        options.setPassword(passWord.toCharArray());
        // Uses a 30 s connect timeout, a 60 s keep-alive, automatic reconnect and a clean session,
        // which keeps no subscriptions across connects.
        options.setConnectionTimeout(30);
        options.setKeepAliveInterval(60);
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        InputStream caCrtFileInputStream = getInputStream("cacert.pem");
        InputStream clientKeyFileInputStream = getInputStream("client.key");
        InputStream clientCrtFileInputStream = getInputStream("client.pem");
        // The factory is built in every mode from the CA, client certificate and client key
        // assets, but it is attached only outside debug mode.
        SSLSocketFactory mqttSocket = EmqxSSLFactory.getSSLSocktet(caCrtFileInputStream, clientCrtFileInputStream, clientKeyFileInputStream, MqttConstant.SSL_CLIENT_PASSWORD);
        if (!AppContext.getDebugMode()) {
            options.setSocketFactory(mqttSocket);
        }
        return options;
    }
}
