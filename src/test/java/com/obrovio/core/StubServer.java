/*
 * Starts a Node test server once per test JVM and points Global._ServerUrl at it on every call, so
 * each test can call start freely. signIn then fills the session through a real sign-in against
 * that server.
 */
package com.obrovio.core;

import com.obrovio.core.cordova.SessionTokenInyector;
import com.obrovio.core.globals.Global;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts the server stand-in (stubs/server.js) once, on a free loopback port, and points the
 * app's server address at it.
 */
public final class StubServer {
    private static String url;

    public static synchronized String start() throws Exception {
        if (url == null) {
            int port;
            // Binding port 0 asks the system for a free port, which is released before the server
            // binds it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Process process = new ProcessBuilder("node", "stubs/server.js", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Polls every 100 ms until the port accepts a connection, and gives up after about 10
            // seconds with the last error.
            for (int i = 0; ; i++) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    if (i > 100) throw e;
                    Thread.sleep(100);
                }
            }
            url = "http://localhost:" + port + "/";
        }
        Global._ServerUrl = url;
        return url;
    }

    /** Fills the app's session as its login would. */
    public static void signIn(String client, String user) throws Exception {
        SessionTokenInyector.INSTANCE.setClient(client);
        SessionTokenInyector.INSTANCE.setUser(user);
        SessionTokenInyector.INSTANCE.renewToken();
    }
}
