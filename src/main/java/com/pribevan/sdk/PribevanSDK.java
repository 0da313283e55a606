package com.pribevan.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.OrientationEventListener;

import com.pribevan.sdk.db.Db;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class initializes and starts the SDK.
 * It gives access to the app user, the Db and the other components of the Sdk.
 */
public final class PribevanSDK implements AppUser.UserSaveCallback, Events.EventListener {
  public final static String TAG = PribevanSDK.class.getSimpleName();

  private final String apiKey;
  private final AppUser user;
  private final Application application;

  /**
   * Set true at the end of initialize and false at the end of shutdown.
   */
  private boolean active = false;
  private Db db;
  private ActivityListener activityListener;
  private EventLogger eventLogger;
  private AssetManager assetManager;
  private OrientationEventListener orientationEventListener;

  /**
   * Shared by every static accessor; null before init succeeds and after reset.
   */
  private static PribevanSDK instance;
  /**
   * Written by each init call before the instance check, then read by the constructor.
   */
  private static String assetDir;

  public static final String UNFOLD_API_KEY = "unfold-api-key";
  public static final String SDK_VERSION = "sdk-version";
  public static final String APP_VERSION_CODE = "app-version-code";
  public static final String APP_VERSION_STRING = "app-version-string";
  public static final String USER_ID = "user-id";
  public static final String APP_LOCALE = "app-locale";
  public static final String ASSET_DIR = "/unfold";

  /**
   * Last orientation seen from the configuration; starts as portrait and is updated by the
   * orientation listener.
   */
  public static int orientation = Configuration.ORIENTATION_PORTRAIT;
  /**
   * Refreshed from the cached preferences after each successful sync.
   */
  public static boolean hideWhiteLabel = false;

  private PribevanSDK(final Application app, final String apiKey, final String appUserId) {
    this.application = app;
    this.apiKey = apiKey;

    // initialize creates the Db and starts the sync; the asset manager, event logger and user are
    // assigned after it returns.
    this.initialize();
    assetManager = new AssetManager(assetDir);
    eventLogger = new EventLogger(app.getApplicationContext());
    // Passing this as the save callback makes each user save trigger a new sync.
    user = new AppUser(app, this).setId(appUserId);

    final SharedPreferences sharedPref
      = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
    final SharedPreferences.Editor editor = sharedPref.edit();
    editor.putString("APP_ID", apiKey);
    editor.apply();

    orientationEventListener =
      new OrientationEventListener(this.application.getBaseContext(), SensorManager
        .SENSOR_DELAY_UI) {
        @Override
        public void onOrientationChanged(int i) {
          // The sensor reports angles often, but the configuration orientation is compared with
          // the cached value, so the listener hears only real changes such as portrait to
          // landscape, not each small tilt.
          int newOrientation = PribevanSDK.this.application.getResources().getConfiguration()
            .orientation;
          if (newOrientation != PribevanSDK.orientation) {
            orientation = newOrientation;
            if (activityListener != null) {
              activityListener.onOrientationChanged(orientation);
            }
          }
        }
      };

    // Without a usable sensor the listener stays disabled and orientation keeps its last value.
    if (orientationEventListener.canDetectOrientation()) {
      orientationEventListener.enable();
    }
  }

  private boolean initialize() {
    // Registered before the sync starts, so a cache update from that sync reaches onEvent.
    Events.register(Events.CacheEvent.CACHE_UPDATED, this);
    Events.register(Events.CacheEvent.ASSETS_DOWNLOADED, this);
    db = new Db(application.getApplicationContext());
    syncWithServer();

    activityListener = new ActivityListener();
    application.registerActivityLifecycleCallbacks(activityListener);
    activityListener.enableScreenDetection(WalkthroughManager.getInstance());

    active = true;

    return true;
  }

  private void shutdown() {
    // Teardown clears event registrations, cached data, HTTP resources, the FAB and the lifecycle
    // callbacks before the instance is dropped.
    Events.clear();
    db.clearData();
    Http.release();
    ActivityListener.removeFab();
    application.unregisterActivityLifecycleCallbacks(activityListener);
    orientationEventListener.disable();

    // Close the help center if it is the current activity
    if (ActivityListener.getCurrentActivity() instanceof HelpCenterActivity) {
      ActivityListener.getCurrentActivity().finish();
    }
    active = false;
  }

  /**
   * This method syncs the db with server, keeping it updated with the latest data. It fetches the
   * data from the server and updates the db if the response is successful.
   */
  private void syncWithServer() {
    // If the package lookup fails, both version headers go out as empty strings and the sync still
    // runs.
    String appVersionCode = "";
    String appVersionString = "";
    String appLocale = getAppLocale();
    try {
      appVersionCode = getAppVersionCode();
      appVersionString = getAppVersionName();
    } catch (PackageManager.NameNotFoundException e) {
      Log.d(TAG, e.getMessage());
    }
    Http.Request request = new Http.Request("GET", "https://cloud.helpsdk.example/-/sdk/v1/sync");
    // The SDK version header is sent as the string "2".
    request.header(SDK_VERSION, String.valueOf(2))
      .header(UNFOLD_API_KEY, apiKey)
      .header(APP_VERSION_CODE, appVersionCode)
      .header(APP_VERSION_STRING, appVersionString)
      .header(USER_ID, getUserId())
      .header(APP_LOCALE, appLocale)
      .execute(new Http.HttpCb(){
      @Override
      public void response(final Http.Request request, final Http.Response response, final Exception e) {
        if(e != null){
          Log.d(TAG, "Sync request failed", e);
        } else {
          Log.d(TAG, "Sync request Success", e);
          try {
            // A parse failure is only logged, leaving the cache and hideWhiteLabel as they were.
            JSONObject responseJson = response.asJSONObject();
            db.updateCache(responseJson);
            hideWhiteLabel = db.getCache().getPreferences().whiteLabeled;
          } catch (final JSONException ex) {
            Log.d(TAG, "db.sync failed", ex);
          }
        }
      }
    });
  }

  public static PribevanSDK getInstance() {
    return instance;
  }

  public static AppUser getUser() {
    // Returns null instead of throwing when init has not run or reset has cleared the instance.
    return instance == null ? null : instance.user;
  }

  public static PribevanSDK init(Activity app, String apiKey) {
    if (apiKey == null || app == null) {
      Log.e(TAG, "Both activity & token are required. Disabling PribevanSDK");
      return null;
    }
    // Same checks and instance as the Application overload, with no user id, plus
    // activateListeners on the given activity.
    PribevanSDK instance = init(app.getApplication(), apiKey, null);
    if (instance != null) {
      instance.getActivityListener().activateListeners(app);
    }
    return instance;
  }

  public static PribevanSDK init(Application app, String apiKey) {
    return init(app, apiKey, null);
  }

  public static PribevanSDK init(Application app, String apiKey, String appUserId) {
    if (apiKey == null || app == null) {
      Log.e(TAG, "Both app & token are required. Disabling PribevanSDK");
      return null;
    }

    // Older API levels get no instance and init returns null.
    if (Build.VERSION.SDK_INT < SdkConfig.MIN_API_LEVEL) {
      Log.e(TAG, "API Level below " + SdkConfig.MIN_API_LEVEL + " are not supported. Disabling PribevanSDK");
      return null;
    }

    // Runs on every call, even when an instance already exists.
    assetDir = createAssetDir(app);

    if (assetDir == null) {
      Log.e(TAG, "Unable to create assetDir. Disabling PribevanSDK");
      return null;
    }

    // Later calls return the first instance; their apiKey and appUserId are ignored.
    if (instance == null) {
      instance = new PribevanSDK(app, apiKey, appUserId);
    }

    return instance;
  }

  public static void reset() {
    if (instance != null) {
      instance.shutdown();
      instance = null;
    }
  }

  private static String createAssetDir(final Application app) {
    String ret = null;
    try {
      final Context context;
      final File assetDir;
      final boolean directoryExists;
      context = app.getApplicationContext();
      assetDir = context.getFilesDir();
      if (assetDir != null) {
        final File directory = new File(assetDir.getAbsolutePath(),
          ASSET_DIR);
        // mkdirs returns false when the directory already exists, so isDirectory tells an existing
        // directory from a failed create.
        directoryExists = directory.mkdirs() || directory.isDirectory();
        ret = directoryExists ? directory.getAbsolutePath() : null;
      }
    } catch (final NullPointerException e) {
      Log.d(TAG, "Null Application Context. Must be initialized inside onCreate() method");
    } catch (final Exception e) {
      Log.d(TAG, "Null Application Context. Must be initialized inside onCreate() method");
    }
    return ret;
  }

  /**
   * Starts the help center activity if the SDK is initialized
   *
   */
  public static void showHelpCenter(Activity c) {
    // Does nothing when the SDK is not initialized.
    if (PribevanSDK.getInstance() != null) {
      c.startActivity(new Intent(c, HelpCenterActivity.class));
    }
  }

  public ActivityListener getActivityListener() {
    return activityListener;
  }

  public void setActivityListener(ActivityListener activityListener) {
    this.activityListener = activityListener;
  }

  /**
   * Returns the apiKey set in the SDK
   *
   * @return The API key of the app
   */
  public String getApiKey() {
    return apiKey;
  }

  /**
   * Use versionCode to send it to server as a String instead of integer.
   */
  public String getAppVersionCode() throws PackageManager.NameNotFoundException {
    // The integer code is turned into a string, so 42 is sent as "42".
    return String.valueOf(
      application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode);
  }

  public String getAppVersionName() throws PackageManager.NameNotFoundException {
    return String.valueOf(
      application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName);
  }

  /**
   * Returns the locale of the app configuration
   *
   */
  public String getAppLocale() {
    return application.getResources().getConfiguration().locale.toString();
  }

  public AssetManager getAssetManager() {
    return assetManager;
  }

  /**
   * An accessor for the instance of {@link Db} class.
   *
   * @return An instance of {@link Db} class.
   */
  public Db getDb() {
    return db;
  }

  public EventLogger getEventLogger() {
    return eventLogger;
  }

  public String getUserId() {
    String ret;
    final String namespace = "pribevan_sdk";
    final String userIdKey = "userId";
    final SharedPreferences sp = application.getSharedPreferences(namespace, Context.MODE_PRIVATE);

    // The first call stores a random UUID and later calls return it, so the id stays the same
    // across launches until the stored value is removed.
    ret = sp.getString(userIdKey, "");
    if (ret.isEmpty()) {
      ret = UUID.randomUUID().toString();
      final SharedPreferences.Editor editor = sp.edit();
      editor.putString(userIdKey, ret);
      editor.apply();
    }
    return ret;
  }

  @Override
  public void onEvent(Events.CacheEvent event) {
    switch (event) {
      // Runs on each cache update: assets are synced for the ids now in the cache and the event
      // logger reloads its cache.
      case CACHE_UPDATED: {
        assetManager.syncAssets(db.getCache().getAssetIds());
        eventLogger.loadCache();
        break;
      }
      case ASSETS_DOWNLOADED: {
        // Unregistered on the first download, so later ASSETS_DOWNLOADED events no longer reach
        // this instance.
        Events.unregister(Events.CacheEvent.ASSETS_DOWNLOADED, this);
        break;
      }
    }
  }

  @Override
  public void onUserSaved() {
    // Each user save syncs again, so the request carries the current user id header.
    syncWithServer();
  }
}
