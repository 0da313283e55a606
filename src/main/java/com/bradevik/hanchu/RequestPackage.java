package com.bradevik.hanchu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request for the handlers: method (GET unless set), URI, parameters (the query string of a
 * GET, the form body of any other method), the user's token and a raw JSON body.
 */
public class RequestPackage {
    private String uri;
    private String method = "GET";
    private String token;
    private String data;
    /**
     * LinkedHashMap keeps the parameters in the order they were set. Setting a key again replaces
     * its value but keeps its first place.
     */
    private Map<String, String> params = new LinkedHashMap<>();

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * The parameters as key=value pairs joined by '&', URL-encoded as UTF-8.
     */
    public String getEncodedParams() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // '&' goes only between pairs, so an empty map gives an empty string.
            if (sb.length() > 0) {
                sb.append("&");
            }
            try {
                // Example: key "name" with value "a b&c" gives name=a+b%26c.
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
