package com.bradevik.hanchu.handlers;

import com.bradevik.hanchu.RequestPackage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the app's own API. The parameters travel as the query string of a GET and as a form
 * body otherwise; the user's token goes in the Authorization header.
 */
public class HttpManagerHandler {

    /**
     * @return the response body, or null when the request fails or the status is not 2xx
     */
    public static String getData(RequestPackage p) {
        return send(p, p.getToken());
    }

    /**
     * Sends the request with the given token (none when null). A raw body set with setData goes as
     * JSON in place of the form parameters.
     */
    static String send(RequestPackage p, String token) {
        HttpURLConnection con = null;
        try {
            // Titles and console names can put spaces into a path or query.
            String uri = p.getUri().replace(" ", "%20");
            String params = p.getEncodedParams();
            String body = null;
            String type = null;
            // A raw data body wins over the method, so even a GET with setData sends JSON, and the
            // encoded parameters are then left out.
            if (p.getData() != null) {
                body = p.getData();
                type = "application/json";
            } else if (p.getMethod().equals("GET")) {
                if (params.length() > 0) {
                    // Joins with & when the URI already has a query; for example, "/games?p=1"
                    // plus "q=x" gives "/games?p=1&q=x".
                    uri += (uri.contains("?") ? "&" : "?") + params;
                }
            } else {
                body = params;
                type = "application/x-www-form-urlencoded";
            }

            con = (HttpURLConnection) new URL(uri).openConnection();
            con.setRequestMethod(p.getMethod());
            // Allows up to 15 s to connect and 30 s between reads; a timeout ends in the catch and
            // returns null.
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            if (token != null) {
                // The token goes into the header exactly as stored, with no scheme prefix added.
                con.setRequestProperty("Authorization", token);
            }
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", type + "; charset=UTF-8");
                OutputStream out = con.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }

            // The status is checked before the body is read; getInputStream would throw on a 4xx
            // or 5xx reply.
            int status = con.getResponseCode();
            if (status < 200 || status >= 300) {
                return null;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (con != null) {
                // Disconnecting in finally releases the connection on every path, including early
                // returns.
                con.disconnect();
            }
        }
    }
}
