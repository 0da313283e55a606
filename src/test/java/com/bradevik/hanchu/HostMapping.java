package com.bradevik.hanchu;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import standin.StandInServer;

/**
 * The host's part for runs and tests: starts the stand-in server and points every http/https URL the
 * code opens at it, as http://127.0.0.1:PORT/&lt;host&gt;&lt;path&gt;?&lt;query&gt;. The app's URLs stay as they are.
 */
public final class HostMapping {

    private HostMapping() {
    }

    public static synchronized int install() throws IOException {
        int port = StandInServer.start();
        // The stream handler factory can be set only once per JVM, and a second call throws Error.
        // The property marks it set across calls and test classes.
        if (System.getProperty("standin.mapped") != null) return port;
        // Made before the factory is set, so it keeps the JDK's own handler: no recursion.
        final URL local = new URL("http://127.0.0.1:" + port + "/");
        // Returning null for other protocols leaves them to the JDK's handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) && !"https".equals(protocol)
                ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return new URL(local, "/" + u.getHost() + u.getFile()).openConnection();
            }
        });
        System.setProperty("standin.mapped", "true");
        return port;
    }
}
