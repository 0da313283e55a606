/*
 * STAND-IN SERVER: not part of the app. One small in-memory HTTP server (JDK com.sun.net.httpserver)
 * that takes the place of the outside services the app and the help library call. The launcher and
 * the tests map every http/https URL to http://127.0.0.1:PORT/<host><path>?<query>; here the host picks
 * the part that answers (the app's backend, PSN, xboxapi.com, thegamesdb.net, Parcelled, the help cloud).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    /** A request as the parts see it: host, path, query and form parameters, headers, body. */
    public static final class Call {
        public final String method, host, path, body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final List<String> vars = new ArrayList<>();
        public final byte[] raw;

        Call(String method, String host, String path, String query, Map<String, String> headers, byte[] raw) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.raw = raw;
            this.headers.putAll(headers);
            this.body = new String(raw, StandardCharsets.UTF_8);
            parseForm(query, params);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(body, params);
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The n-th {placeholder} of the matched route. */
        public String var(int n) {
            return vars.get(n);
        }
    }

    /** An answer: status, content type, bytes. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, "application/json", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object json) {
            return json(200, json);
        }

        public static Reply xml(String xml) {
            return new Reply(200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** One outside service: routes of "METHOD /path/{var}/..." to handlers. */
    public static class Part implements Handler {
        private final List<Object[]> routes = new ArrayList<>();

        public void on(String method, String path, Handler handler) {
            String regex = Pattern.quote(path).replace("{}", "\\E([^/]*)\\Q");
            routes.add(new Object[]{method, Pattern.compile(regex), handler});
        }

        @Override
        public Reply handle(Call call) throws Exception {
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(call.path);
                if (route[0].equals(call.method) && m.matches()) {
                    for (int i = 1; i <= m.groupCount(); i++) call.vars.add(m.group(i));
                    return ((Handler) route[2]).handle(call);
                }
            }
            return Reply.notFound();
        }
    }

    private static final Map<String, Handler> HOSTS = new LinkedHashMap<>();
    private static HttpServer server;

    private StandInServer() {
    }

    /** Gives a host (or every host ending in the given suffix, when it starts with '.') to a part. */
    public static synchronized void register(String host, Handler part) {
        HOSTS.put(host, part);
    }

    /** Starts the server once per JVM and returns its port. */
    public static synchronized int start() throws IOException {
        if (server != null) return server.getAddress().getPort();
        Parts.registerAll();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", StandInServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    static Handler partFor(String host) {
        Handler part = HOSTS.get(host);
        if (part != null) return part;
        for (Map.Entry<String, Handler> e : HOSTS.entrySet()) {
            if (e.getKey().startsWith(".") && host.endsWith(e.getKey())) return e.getValue();
        }
        return null;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String full = exchange.getRequestURI().getRawPath();
            int slash = full.indexOf('/', 1);
            String host = slash < 0 ? full.substring(1) : full.substring(1, slash);
            String path = slash < 0 ? "/" : URLDecoder.decode(full.substring(slash), "UTF-8");
            Map<String, String> headers = new LinkedHashMap<>();
            // Only the first value of a repeated header reaches the parts.
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
            Call call = new Call(exchange.getRequestMethod(), host, path, exchange.getRequestURI().getRawQuery(),
                    headers, readAll(exchange.getRequestBody()));
            Handler part = partFor(host);
            reply = part == null ? Reply.notFound() : part.handle(call);
            if (Boolean.getBoolean("standin.log")) {
                System.out.println("stand-in: " + call.method + " " + host + path + " " + call.params + " -> " + reply.status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                return;
            }
        }
    }
}
