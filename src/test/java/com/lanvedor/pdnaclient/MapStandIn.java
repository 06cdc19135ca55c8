package com.lanvedor.pdnaclient;

import java.io.File;
import java.net.Socket;

/**
 * Starts the stubs/ map stand-in on this machine and points the JVM's HTTP proxy at it, as the
 * start command does.
 */
final class MapStandIn {

    private static final int PORT = 18090;

    private MapStandIn() {
    }

    static Process start() throws Exception {
        File basedir = new File(System.getProperty("basedir", "../.."));
        Process server = new ProcessBuilder("java", new File(basedir, "stubs/MapServer.java").getPath(),
                String.valueOf(PORT)).inheritIO().start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            try (Socket socket = new Socket("127.0.0.1", PORT)) {
                return server;
            } catch (java.io.IOException ex) {
                Thread.sleep(200);
            }
        }
        throw new IllegalStateException("map stand-in did not start");
    }
}
