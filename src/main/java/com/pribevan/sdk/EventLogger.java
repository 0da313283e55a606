/*
 * Buffers analytics events in a JSON array, saves that buffer as one key-value row in SQLite, and
 * posts it from a background task, starting a send only once 30 seconds have passed since the last
 * one started. logEvent appends an event, then compares the PREV_TIME value in default shared
 * preferences with now to decide whether to start an EventFlushTask. The task snapshots the buffer
 * and its length under the instance monitor and posts the snapshot. On status 200 it removes that
 * many events from the front and saves the rest.
 */
package com.pribevan.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pribevan.sdk.db.DbHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventLogger {

    private static final String TAG = EventLogger.class.getSimpleName();
    /**
     * Events not yet confirmed as sent, oldest first: logEvent appends at the end and a successful
     * send removes from index 0.
     */
    private JSONArray pendingEvents;
    /**
     * The cache array adopted last; loadCache compares by reference, so an array with equal
     * contents but a new identity is adopted again.
     */
    private JSONArray restoredEvents;
    private final Context context;
    private final DbHelper dbHelper;

    public EventLogger(Context context) {
        pendingEvents = new JSONArray();
        this.context = context;
        dbHelper = new DbHelper(context);
    }

    /**
     * Writes the full buffer, not just new events, as JSON text under the name "events"; with
     * CONFLICT_REPLACE a row that clashes with a table constraint is replaced instead of failing
     * the insert. Errors are printed and not rethrown.
     */
    private void saveEvents(JSONArray array) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", "events");
        contentValues.put("value", array.toString());
        final SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        try {
            synchronized (lock) {
                sqLiteDatabase.insertWithOnConflict("KV_TABLE", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.inTransaction()) {
                sqLiteDatabase.endTransaction();
            }
        }
    }

    private Object lock = new Object();

    public synchronized void flush() {
        saveEvents(pendingEvents);
    }

    /**
     * The context argument, not the field, supplies the preferences and the task. Example: with
     * PREV_TIME at 1,000,000 ms, a call at 1,029,999 ms gives diff 29 and only buffers; a call at
     * 1,030,000 ms gives 30 and starts a send.
     */
    public synchronized void logEvent(Context context, Map<String, String> data, String evt) {

        Map<String, Object> event = new HashMap<String, Object>();
        // The timestamp goes out as a decimal string of epoch milliseconds, not as a JSON number.
        event.put("ts", Long.valueOf(System.currentTimeMillis()).toString());
        event.put("evt", evt);
        event.put("dt", data);
        pendingEvents.put(new JSONObject(event));

        // Send the events once enough time has passed since the last send
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        long prevTime = preferences.getLong("PREV_TIME", 0);

        long currentTime = System.currentTimeMillis();
        long diff = (currentTime - prevTime) / 1000;
        long intervalInSeconds = 30;

        if (diff >= intervalInSeconds) {
            // The time is stored before the task runs, so a failed send still starts a new
            // 30-second wait, and its events stay buffered until a later logEvent falls outside
            // it.
            savePreviousTime(preferences);
            synchronized (lock) {
                new EventFlushTask(context).execute(new String[0]);
            }
        }
    }

    private void savePreviousTime(SharedPreferences preferences) {
        SharedPreferences.Editor e = preferences.edit();
        e.putLong("PREV_TIME", System.currentTimeMillis());
        e.apply();
    }

    /**
     * Replaces the buffer with the cached events only when the SDK, its db and cache all exist and
     * the cache holds another array than the one taken last; otherwise the buffer is left
     * unchanged. A sync without events keeps the cache's array, whose events may have been sent
     * since.
     */
    public synchronized void loadCache() {

        if (PribevanSDK.getInstance() != null && PribevanSDK.getInstance().getDb() != null &&
            PribevanSDK.getInstance().getDb().getCache() != null) {
            JSONArray cached = PribevanSDK.getInstance().getDb().getCache().getEvents();
            if (cached != restoredEvents) {
                restoredEvents = cached;
                // From here the buffer and the cache hold the same array object, so appends and
                // removals made by this logger show up in the cache's array too.
                pendingEvents = cached;
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            long prevTime = preferences.getLong("PREV_TIME", 0);
            // Seeding the time when none exists means the first send waits for a logEvent at least
            // 30 seconds after this call.
            if (prevTime == 0) {
                savePreviousTime(preferences);
            }
        }
    }

    private class EventFlushTask extends AsyncTask{

        private Context context;

        public EventFlushTask(Context context) {
            this.context = context;
        }

        /**
         * Reads identity values from the SDK singleton, sends one POST carrying the buffered
         * events with those values as headers, and always returns null; exceptions do not leave
         * this method.
         */
        protected String sendEvents(String... params) {

            PribevanSDK sdk = PribevanSDK.getInstance();

            String userId     = sdk.getUserId();
            String apiKey     = sdk.getApiKey();
            String appLocale  = sdk.getAppLocale();
            String appVersion = "";
            String appVerName = "";

            // A failed version lookup leaves both version headers as empty strings, and the send
            // still goes ahead.
            try {
                appVersion = sdk.getAppVersionCode();
                appVerName = sdk.getAppVersionName();
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(PribevanSDK.TAG, e.getMessage());
            }

            try {
                JSONObject jsonData = new JSONObject();
                byte[] postData;
                int sent;
                // The buffer is read under the lock; events logged after this are not in the
                // send and stay in the buffer.
                synchronized (EventLogger.this) {
                    Log.d(TAG, pendingEvents.toString());
                    jsonData.put("events", pendingEvents);
                    postData = jsonData.toString().getBytes("UTF-8");
                    // Example: 5 events are buffered here; if 2 more are logged during the
                    // request, a 200 response removes the first 5 and leaves the 2.
                    sent = pendingEvents.length();
                }

                URL url = new URL("https://cloud.events-sdk.example/-/sdk/v1/events");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
                String token = "Bearer " + PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                        .getString("AUTH_TOKEN", "");
                conn.setRequestProperty("Authorization", token);
                conn.setRequestProperty("sdk-version", String.valueOf(2));
                conn.setRequestProperty("unfold-api-key", apiKey);
                conn.setRequestProperty("app-version-code", appVersion);
                conn.setRequestProperty("app-version-string", appVerName);
                conn.setRequestProperty("user-id", userId);
                conn.setRequestProperty("app-locale", appLocale);

                conn.setDoOutput(true);
                conn.setConnectTimeout(15000);

                OutputStream out = conn.getOutputStream();
                out.write(postData);

                int code = conn.getResponseCode();
                // Only status 200 drops the sent events from the buffer and its saved copy; any
                // other status keeps events for the next attempt.
                if (code == 200) {
                    Log.d(TAG, "Flushed Successfully");
                    // Events logged while the send was in flight stay for the next one.
                    synchronized (EventLogger.this) {
                        for (int i = 0; i < sent; i++) {
                            pendingEvents.remove(0);
                        }
                        // Rewrites the saved copy to the remaining events; flush also takes the
                        // instance monitor, which this thread already holds.
                        flush();
                    }
                } else {
                    Log.d(TAG, "Flush failed");
                }
                conn.disconnect();

            }
            catch (IOException e) {
                Log.d(TAG, "Flush failed", e);
                e.printStackTrace();
            }
            catch (ConcurrentModificationException e) {

            }
            catch (Exception e) {
                Log.d(TAG, "Flush failed", e);
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds because logEvent passes a String array to execute, which arrives
            // here as that same array.
            return sendEvents((String[]) params);
        }
    }
}
