/*
 * Stand-in for an S8 NAS in AP mode, waiting to be told the home network: it listens on UDP port 3587 on this
 * machine's loopback address (where the dsll.broadcast setting points the app's broadcast in tests, so nothing
 * leaves this machine) and keeps every payload it receives ("wifiinfo:<ssid>:<password>"). The device is not
 * rebuilt; it only records what it got.
 */
package com.ds.dsll.stub.nas;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NasAccessPoint implements AutoCloseable {
    public static final int PORT = 3587;

    /** The payloads the app sent to the device, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final DatagramSocket socket;

    public NasAccessPoint() throws SocketException {
        socket = bind();
        Thread listener = new Thread(this::listen, "nas-ap");
        listener.setDaemon(true);
        listener.start();
    }

    /** Two test classes use the device's one port; one in the other test JVM waits until the port is free. */
    private static DatagramSocket bind() throws SocketException {
        for (int i = 0; ; i++) {
            try {
                return new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
    }

    private void listen() {
        byte[] buffer = new byte[1500];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            received.add(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8));
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
