/*
 * Keeps the content cache in step with a SQLite key-value table. The constructor queues a load of
 * stored rows into the cache, and updateCache loads fresh sync data at once and queues its
 * persistence. Background database work and CACHE_UPDATED posts run on one single-thread executor,
 * so they happen in the order queued. The lock and the synced flag settle a race between the
 * startup load and a newer sync.
 */
package com.pribevan.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pribevan.sdk.PribevanSDK;
import com.pribevan.sdk.Events;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class Db {
    private final DbHelper dbHelper;
    private final Cache cache;
    private final Object lock;
    /** Set once updateCache has loaded a sync, which the stored rows are older than. */
    private boolean synced;

    private final ScheduledExecutorService executor;

    public Db(final Context context) {
        dbHelper = new DbHelper(context);
        cache = new Cache();
        executor = Executors.newSingleThreadScheduledExecutor();
        lock = new Object();
        // Must come after the executor and lock are set, since the queued task uses both.
        loadCacheFromDb();
    }

    /**
     * Only these keys are written back, each as one row named by the key with its JSON text as the
     * value. Only "pref" is handled as an object, and the others as arrays.
     */
    static final String[] SYNC_KEYS = {
            "screens",
            "overlays",
            "questions",
            "metrics",
            "pref",
            "qGroups",
    };

    static final String[] KV_COLUMNS = {
            "name",
            "value"
    };

    /**
     * Rebuilds the sync response shape, {"results": {name: parsed value}}, so Cache.load handles
     * stored and fresh data alike. A row whose value does not parse throws, and the whole read is
     * abandoned.
     */
    private JSONObject readKeyValues(SQLiteDatabase db) throws JSONException {
        Cursor cursor = db.query(DbHelper.KV_TABLE_NAME, KV_COLUMNS, null, null, null, null, null);

        JSONObject results = new JSONObject();
        while (cursor.moveToNext()) {
            String key = cursor.getString(0);
            if (key.equals("pref")) {
                results.put(key, new JSONObject(cursor.getString(1)));
            } else {
                results.put(key, new JSONArray(cursor.getString(1)));
            }
        }
        cursor.close();
        JSONObject cacheData = new JSONObject();
        cacheData.put("results", results);

        return cacheData;
    }

    private void writeKeyValues(SQLiteDatabase db, JSONObject cacheData) throws JSONException {
        JSONObject results = cacheData.getJSONObject("results");
        for (String key : SYNC_KEYS) {
            if (results.has(key)) {
                ContentValues cv = new ContentValues();
                cv.put("name", key);
                if (key.equals("pref")) {
                    cv.put("value", results.getJSONObject(key).toString());
                } else {
                    cv.put("value", results.getJSONArray(key).toString());
                }
                // Replacing on a conflict with the name primary key keeps one row per key, and a
                // key absent from this sync keeps its older row.
                db.insertWithOnConflict(DbHelper.KV_TABLE_NAME, null, cv,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    /**
     * Runs on the single worker thread. A sync that updateCache has already loaded on the caller's
     * thread is kept: the stored rows are older.
     */
    private void loadCacheFromDb() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // created is set by DbHelper.onCreate during the getWritableDatabase call above,
                // which runs when the table was just made, including after an upgrade recreates
                // it.
                if (dbHelper.created) {
                    // nothing in the db, don't bother
                    return;
                }
                try {
                    JSONObject data = readKeyValues(db);
                    synchronized (lock) {
                        if (synced) return;
                        cache.load(data);
                    }
                    // Posted outside the lock, and only when the stored data was applied.
                    Events.post(Events.CacheEvent.CACHE_UPDATED);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * Exceptions are swallowed. After shutdown the executor rejects further tasks, so a later
     * updateCache call throws. Queued writes are dropped and a running one ends before the
     * delete, so none brings the rows back.
     */
    public void clearData() {
        try {
            dbHelper.close();
            executor.shutdownNow();
            executor.awaitTermination(5, TimeUnit.SECONDS);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(DbHelper.KV_TABLE_NAME, null, null);
            db.close();
        } catch (Exception e) {
        }
    }

    public void updateCache(final JSONObject cacheData) throws JSONException {
        // Loading and setting synced under one lock means a startup load either finishes first and
        // is then overwritten, or sees synced and skips.
        synchronized (lock) {
            cache.load(cacheData);
            synced = true;
        }
        // Queued ahead of the write on the same thread, so the post happens before the rows are
        // written. cacheData is read again on the worker thread, so callers should not change it
        // after this call.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Events.post(Events.CacheEvent.CACHE_UPDATED);
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    // One transaction, so a failure midway leaves the previous rows for every key
                    // rather than a mix, and the failure is only logged.
                    db.beginTransaction();

                    writeKeyValues(db, cacheData);

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d(PribevanSDK.TAG, "db.writeToDb failed", e);
                } finally {
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * The lock guards only the handoff. Callers then read the cache without it; the cache's own
     * methods keep a read apart from a concurrent load.
     */
    public Cache getCache() {
        synchronized (lock) {
            return cache;
        }
    }
}
