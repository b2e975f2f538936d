package com.ds.dsll.module.mqtt;

import android.util.Base64;

import com.ds.dsll.module.base.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 双向认证的 SSLSocketFactory：信任 CA 证书（PEM），以客户端证书（PEM）和私钥
 * （PEM，PKCS#8 "PRIVATE KEY" 或 PKCS#1 "RSA PRIVATE KEY"）向服务端证明身份。
 * 任一步失败返回 null。
 */
public class EmqxSSLFactory {

    public static SSLSocketFactory getSSLSocktet(InputStream caCrtFile, InputStream crtFile,
                                                 InputStream keyFile, String password) {
        try {
            char[] keyPassword = password == null ? new char[0] : password.toCharArray();
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            X509Certificate caCert = (X509Certificate) cf.generateCertificate(caCrtFile);
            X509Certificate clientCert = (X509Certificate) cf.generateCertificate(crtFile);
            PrivateKey privateKey = readPrivateKey(readAll(keyFile));

            KeyStore caKs = KeyStore.getInstance(KeyStore.getDefaultType());
            caKs.load(null, null);
            caKs.setCertificateEntry("ca-certificate", caCert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(caKs);

            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            ks.setCertificateEntry("certificate", clientCert);
            ks.setKeyEntry("private-key", privateKey, keyPassword, new Certificate[]{clientCert});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, keyPassword);

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return context.getSocketFactory();
        } catch (Exception e) {
            LogUtil.e("mqtt", "ssl factory: " + e);
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.US_ASCII);
    }

    private static PrivateKey readPrivateKey(String pem) throws Exception {
        boolean pkcs1 = pem.contains("-----BEGIN RSA PRIVATE KEY-----");
        String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der = Base64.decode(body, Base64.DEFAULT);
        if (pkcs1) {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs1ToPkcs8(der)));
        }
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(der);
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(spec);
        } catch (Exception e) {
            return KeyFactory.getInstance("EC").generatePrivate(spec);
        }
    }

    /**
     * PKCS#1 RSAPrivateKey 包装成 PKCS#8 PrivateKeyInfo（rsaEncryption 算法标识）
     */
    private static byte[] pkcs1ToPkcs8(byte[] pkcs1) throws IOException {
        byte[] version = {0x02, 0x01, 0x00};
        byte[] algorithm = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7,
                0x0d, 0x01, 0x01, 0x01, 0x05, 0x00};
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write(version);
        content.write(algorithm);
        content.write(0x04);
        content.write(derLength(pkcs1.length));
        content.write(pkcs1);
        byte[] inner = content.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x30);
        out.write(derLength(inner.length));
        out.write(inner);
        return out.toByteArray();
    }

    private static byte[] derLength(int length) {
        if (length < 0x80) {
            return new byte[]{(byte) length};
        }
        int bytes = 0;
        for (int l = length; l > 0; l >>= 8) {
            bytes++;
        }
        byte[] out = new byte[bytes + 1];
        out[0] = (byte) (0x80 | bytes);
        for (int i = bytes; i > 0; i--) {
            out[i] = (byte) (length & 0xff);
            length >>= 8;
        }
        return out;
    }
}
