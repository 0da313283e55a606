package com.pribevan.sdk;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.bradevik.hanchu.HostMapping;
import com.bradevik.hanchu.Wait;
import com.pribevan.sdk.db.Db;
import com.pribevan.sdk.db.DbHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import standin.HelpCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help library's jobs J19 (init and sync), J23 (user) and J24 (events) against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class PribevanSDKTest {
    private Application app;
    private PribevanSDK sdk;
    /**
     * Read once per test so tearDown can write it back after aRefusedSyncLeavesTheOldCache
     * overwrites the same system property.
     */
    private final String key = HelpCloud.apiKey();

    @Before
    public void setUp() throws Exception {
        HostMapping.install();
        app = RuntimeEnvironment.getApplication();
        sdk = PribevanSDK.init(app, key);
        // Once this holds, the first sync is in the in-memory cache, which the identity checks in
        // later tests rely on.
        Wait.until(() -> sdk.getDb().getCache().getQuestion("q-add") != null);
    }

    @After
    public void tearDown() {
        System.setProperty("helpcloud.apiKey", key);
        PribevanSDK.reset();
    }

    /**
     * Reads one stored value from KV_TABLE by name through a fresh DbHelper, bypassing the cache;
     * gives null when no row has that name, and closes both cursor and helper on every call.
     */
    private String row(String name) {
        DbHelper helper = new DbHelper(app);
        try (Cursor c = helper.getReadableDatabase()
                .rawQuery("SELECT value FROM KV_TABLE WHERE name = ?", new String[]{name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            helper.close();
        }
    }

    @Test
    public void initSyncsIntoSqliteFetchesAssetsAndLoadsBackAfterRestart() throws Exception {
        // The rows are written after the cache fills, so wait for them before parsing: "questions"
        // holds a JSON array of the 3 synced questions and "pref" a JSON object.
        Wait.until(() -> row("questions") != null);
        assertEquals(3, new JSONArray(row("questions")).length());
        assertTrue(new JSONObject(row("pref")).getBoolean("enableLiveWF"));

        // The two screen images come back through the asset manager, while the step audio is
        // checked as a file under files/unfold.
        Wait.until(() -> sdk.getAssetManager().getImagePath("scr-editor.png") != null
                && sdk.getAssetManager().getImagePath("scr-home.png") != null
                && new File(app.getFilesDir(), "unfold/q-add-1.wav").isFile());

        // A second Db on the same app only has the stored rows to go on, so it stands in for the
        // next start of the app.
        Db restarted = new Db(app);
        Wait.until(() -> restarted.getCache().getQuestion("q-add") != null);
        assertEquals(2, restarted.getCache().getQuestion("q-add").wfScreens.size());
        assertEquals(false, restarted.getCache().getPreferences().hideFab);

        // a sync that arrives before the stored rows are read is not replaced by them
        Db raced = new Db(app);
        // This Db is handed a sync with empty results before its own stored rows are read; q-add
        // still being absent after 500 ms shows the late read did not overwrite the newer sync.
        raced.updateCache(new JSONObject().put("results", new JSONObject()));
        Wait.pass(500);
        assertNull(raced.getCache().getQuestion("q-add"));
    }

    @Test
    public void savedUserIsPostedStoredLocallyAndResynced() {
        // The anonymous id from before the save, expected back on the cloud as previousId.
        String anonymous = sdk.getUserId();
        String id = "user-" + UUID.randomUUID();
        // Kept by reference: a resync builds new question objects, so an identity change below is
        // how the test sees it.
        Object before = sdk.getDb().getCache().getQuestion("q-add");

        PribevanSDK.getUser().setId(id).setName("Ann").setEmail("ann@example.com")
                .addParam("plan", "pro").addParam("age", "30").save();

        Wait.until(() -> HelpCloud.user(id) != null);
        JSONObject stored = HelpCloud.user(id);
        assertEquals("Ann", stored.optString("name"));
        assertEquals("30", stored.optJSONObject("extra").optString("age"));
        assertEquals(anonymous, stored.optString("previousId"));
        Wait.until(() -> sdk.getDb().getCache().getQuestion("q-add") != before);
        // Extra params end up as plain keys in the "pribevan_sdk" preferences, e.g. "plan" holds
        // "pro".
        SharedPreferences prefs = app.getSharedPreferences("pribevan_sdk", 0);
        assertEquals(id, sdk.getUserId());
        assertEquals("pro", prefs.getString("plan", null));
        assertEquals("30", prefs.getString("age", null));
    }

    @Test
    public void theUserIdGivenToInitIsTheOneSaved() {
        // setUp already ran init, so reset first to let the three-argument init take effect.
        PribevanSDK.reset();
        String id = "host-" + UUID.randomUUID();
        PribevanSDK.init(app, key, id);
        // The save sets only a name, so the cloud record under id proves the id passed to init is
        // the one used.
        PribevanSDK.getUser().setName("Bob").save();
        Wait.until(() -> HelpCloud.user(id) != null);
        assertEquals("Bob", HelpCloud.user(id).optString("name"));
    }

    @Test
    public void resetStopsListeningToTheOrientationSensor() {
        // Reset so init runs again after the accelerometer is added and registers its listener
        // with the sensor present.
        PribevanSDK.reset();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        PribevanSDK.init(app, key);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        PribevanSDK.reset();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    private static Map<String, String> data(String item) {
        Map<String, String> dt = new HashMap<>();
        dt.put("item", item);
        return dt;
    }

    /** As if the last send had been the given seconds ago (the window runs on the wall clock). */
    private void lastSendSecondsAgo(long seconds) {
        // PREV_TIME is wall-clock millis; 29 gives now minus 29000. commit writes synchronously,
        // so the next logEvent already sees it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("PREV_TIME", System.currentTimeMillis() - seconds * 1000).commit();
    }

    @Test
    public void eventsWaitForTheWindowThenGoAsOneBatchAndFlushToTheCache() throws Exception {
        EventLogger logger = sdk.getEventLogger();
        // Waits until the SDK has written its own first PREV_TIME, so the values this test writes
        // come after it.
        Wait.until(() -> PreferenceManager.getDefaultSharedPreferences(app).getLong("PREV_TIME", 0) != 0);

        logger.logEvent(app, data("1"), "ITEM_ADDED");
        // flush writes the pending event into the "events" row without sending it.
        logger.flush();
        assertEquals("ITEM_ADDED", new JSONArray(row("events")).getJSONObject(0).getString("evt"));
        // 29 seconds is still inside the window: the event is only queued and, after half a
        // second, no batch has reached the cloud.
        lastSendSecondsAgo(29);
        logger.logEvent(app, data("2"), "ITEM_VIEWED");
        Wait.pass(500);
        assertTrue(HelpCloud.batches(sdk.getUserId()).isEmpty());

        // At 30 seconds the window is over, so this event sends all three pending ones together,
        // oldest first as the "1" check shows.
        lastSendSecondsAgo(30);
        logger.logEvent(app, data("3"), "ITEM_VIEWED");
        Wait.until(() -> HelpCloud.batches(sdk.getUserId()).size() == 1);
        JSONArray batch = HelpCloud.batches(sdk.getUserId()).get(0);
        assertEquals(3, batch.length());
        assertEquals("1", batch.getJSONObject(0).getJSONObject("dt").getString("item"));
        // Once sent, the stored events row is emptied to "[]".
        Wait.until(() -> "[]".equals(row("events")));
    }

    @Test
    public void aBatchIsNotSentAgainAfterAResync() throws Exception {
        EventLogger logger = sdk.getEventLogger();
        String id = sdk.getUserId();
        Wait.until(() -> PreferenceManager.getDefaultSharedPreferences(app).getLong("PREV_TIME", 0) != 0);
        lastSendSecondsAgo(30);
        logger.logEvent(app, data("first"), "ITEM_ADDED");
        Wait.until(() -> HelpCloud.batches(id).size() == 1);

        // Same identity trick as in the user test, to see when the resync from onUserSaved has
        // replaced the cache.
        Object before = sdk.getDb().getCache().getQuestion("q-add");
        sdk.onUserSaved();
        Wait.until(() -> sdk.getDb().getCache().getQuestion("q-add") != before);
        // Lets the resync settle before logging again, so the second send happens after it.
        Wait.pass(300);
        lastSendSecondsAgo(30);
        logger.logEvent(app, data("second"), "ITEM_ADDED");
        Wait.until(() -> HelpCloud.batches(id).size() == 2);
        // The second batch holds only the new event, so the event already sent was not brought
        // back by the resync.
        assertEquals(1, HelpCloud.batches(id).get(1).length());
    }

    @Test
    public void aRefusedSyncLeavesTheOldCache() throws Exception {
        Object before = sdk.getDb().getCache().getQuestion("q-add");
        System.setProperty("helpcloud.apiKey", "rotated-key");
        sdk.onUserSaved();
        // Requests run one after another: once this one is answered, the sync has been too.
        AtomicReference<Exception> marker = new AtomicReference<>();
        // The callback stores the request's exception, so only a failed answer ends the wait;
        // since requests run in order, the sync has been answered by then.
        new Http.Request("GET", "https://cloud.helpsdk.example/-/sdk/v1/sync")
                .header(PribevanSDK.UNFOLD_API_KEY, sdk.getApiKey())
                .execute((request, response, e) -> marker.set(e));
        Wait.until(() -> marker.get() != null);
        Wait.pass(200);

        // Same object and still 2 groups: the refused sync left the cache as it was.
        assertSame(before, sdk.getDb().getCache().getQuestion("q-add"));
        assertEquals(2, sdk.getDb().getCache().getQuestionGroups().size());
    }
}
