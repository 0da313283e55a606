/*
 * Request collects a method, URL, headers and an optional JSON body, and execute hands it to a
 * shared single-thread executor that executor() creates lazily. send opens an HttpURLConnection,
 * writes the body, rejects codes outside 2xx and reads the whole reply into a Response. release
 * shuts the executor down and clears it, so the next executor() call builds a new one.
 */
package com.pribevan.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's small HTTP client. Requests run one after another on a background thread and the
 * callback is called there; a failure, including any status other than 2xx, comes as an exception.
 */
public final class Http {

  /**
   * Guarded by the class lock through the synchronized executor() and release().
   */
  private static ExecutorService executor;

  private Http() {
  }

  public interface HttpCb {
    void response(Request request, Response response, Exception e);
  }

  public static class Request {
    private final String method;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private JSONObject body;

    public Request(String method, String url) {
      this.method = method;
      this.url = url;
    }

    public Request header(String name, String value) {
      // A repeated name replaces the earlier value; insertion order is kept for sending.
      headers.put(name, value);
      return this;
    }

    public Request body(JSONObject body) {
      this.body = body;
      return this;
    }

    public void execute(final HttpCb cb) {
      executor().execute(new Runnable() {
        @Override
        public void run() {
          Response response = null;
          Exception error = null;
          try {
            // Only IOException is caught and passed on; response stays null whenever error is set.
            response = send();
          } catch (IOException e) {
            error = e;
          }
          cb.response(Request.this, response, error);
        }
      });
    }

    private Response send() throws IOException {
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
      try {
        conn.setRequestMethod(method);
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        for (Map.Entry<String, String> header : headers.entrySet()) {
          conn.setRequestProperty(header.getKey(), header.getValue());
        }
        if (body != null) {
          // The body is sent as UTF-8 JSON, with Content-Type set before the output stream is
          // opened.
          byte[] data = body.toString().getBytes("UTF-8");
          conn.setRequestProperty("Content-Type", "application/json");
          conn.setDoOutput(true);
          OutputStream out = conn.getOutputStream();
          out.write(data);
          out.close();
        }
        // getResponseCode completes the exchange; any code outside 200–299, such as 304 or 404,
        // becomes an IOException.
        int status = conn.getResponseCode();
        if (status < 200 || status > 299) {
          throw new IOException(method + " " + url + " answered HTTP " + status);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read reports the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
          bytes.write(buffer, 0, n);
        }
        in.close();
        return new Response(status, bytes.toByteArray());
      } finally {
        // disconnect runs on success and on every failure, including the status check above.
        conn.disconnect();
      }
    }
  }

  public static class Response {
    public final int status;
    public final byte[] body;

    Response(int status, byte[] body) {
      this.status = status;
      this.body = body;
    }

    public JSONObject asJSONObject() throws JSONException {
      try {
        // Decodes the body as UTF-8 before parsing; an encoding failure is rethrown as
        // JSONException, so callers handle one type.
        return new JSONObject(new String(body, "UTF-8"));
      } catch (java.io.UnsupportedEncodingException e) {
        throw new JSONException(e.toString());
      }
    }
  }

  private static synchronized ExecutorService executor() {
    if (executor == null) {
      executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
          Thread thread = new Thread(r, "pribevan-http");
          // A daemon thread, so queued requests do not keep the process from exiting.
          thread.setDaemon(true);
          return thread;
        }
      });
    }
    return executor;
  }

  /**
   * Drops the requests still queued; a later request starts a new thread.
   */
  public static synchronized void release() {
    if (executor != null) {
      // shutdownNow interrupts the worker and discards queued tasks, so their callbacks never run.
      executor.shutdownNow();
      executor = null;
    }
  }
}
