/*
 * Stand-in for the app's cloud server: runs CloudServer alone on 127.0.0.1 so a person can
 * point the app (system property dsll.server) or curl at it. Port from the first argument, else 8086.
 */
package com.ds.dsll.stub.server;

public class CloudServerMain {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        final CloudServer cloud = CloudServer.start(port);
        System.out.println("[CloudServer] listening on " + cloud.baseUrl() + " (Ctrl-C stops it)");
        Runtime.getRuntime().addShutdownHook(new Thread(cloud::stop));
        Thread.currentThread().join();
    }
}
