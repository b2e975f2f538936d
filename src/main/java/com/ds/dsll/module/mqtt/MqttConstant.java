/*
 * MqttConfig.getOptions reads SSL_CLIENT_PASSWORD from here as the client key password for its TLS
 * socket factory.
 */
package com.ds.dsll.module.mqtt;

public class MqttConstant {

    public static final String SSL_CA_CRT ="";

    public static final String SSL_CLIENT_KEY_PKCS8_PEM = "";

    public static final String SSL_CLIENT_CRT = "";

    public static final String SSL_CLIENT_PASSWORD = "";


}
