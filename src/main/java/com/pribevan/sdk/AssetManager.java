package com.pribevan.sdk;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the screenshots and audio files that the cache names in the asset folder, one file per
 * asset id, fetched from the help cloud.
 */
public class AssetManager {
  private static final String TAG = AssetManager.class.getSimpleName();
  static final String ASSET_URL = "https://cloud.helpsdk.example/-/sdk/v1/assets/";

  /**
   * Folder holding one file per asset id.
   */
  private final String assetDir;
  /**
   * Ids whose download is in flight; guarded by its own lock because callbacks run on the HTTP
   * thread.
   */
  private final Set<String> downloading = new HashSet<String>();

  public AssetManager(String assetDir) {
    this.assetDir = assetDir;
  }

  /**
   * Local path of a downloaded screenshot, or null while it is not on disk.
   */
  public String getImagePath(String imageId) {
    // Only a regular file counts; a directory of that name gives null.
    File file = new File(assetDir, imageId);
    return file.isFile() ? file.getAbsolutePath() : null;
  }

  /**
   * Downloads each asset that is neither on disk nor on its way, then posts ASSETS_DOWNLOADED once
   * every download of the batch has been answered.
   */
  public void syncAssets(List<String> assetIds) {
    PribevanSDK sdk = PribevanSDK.getInstance();
    // Does nothing until the SDK instance exists.
    if (sdk == null) {
      return;
    }
    for (final String id : assetIds) {
      // Check and add happen under one lock, so an id in flight, or listed twice, is requested
      // once.
      synchronized (downloading) {
        if (new File(assetDir, id).isFile() || !downloading.add(id)) {
          continue;
        }
      }
      new Http.Request("GET", ASSET_URL + id)
        .header(PribevanSDK.SDK_VERSION, String.valueOf(2))
        .header(PribevanSDK.UNFOLD_API_KEY, sdk.getApiKey())
        .execute(new Http.HttpCb() {
          @Override
          public void response(Http.Request request, Http.Response response, Exception e) {
            if (e != null) {
              Log.d(TAG, "Asset download failed: " + id, e);
            } else {
              save(id, response.body);
            }
            // The id is removed on failure too, so a later sync tries it again.
            synchronized (downloading) {
              downloading.remove(id);
              // Posted when no download is in flight at all, including ones started by other
              // calls; if nothing needed fetching, nothing is posted.
              if (downloading.isEmpty()) {
                Events.post(Events.CacheEvent.ASSETS_DOWNLOADED);
              }
            }
          }
        });
    }
  }

  private void save(String id, byte[] data) {
    // Overwrites any file of that name; on a write error the asset is only logged and stays
    // missing.
    try (FileOutputStream out = new FileOutputStream(new File(assetDir, id))) {
      out.write(data);
    } catch (IOException e) {
      Log.d(TAG, "Unable to store asset " + id, e);
    }
  }
}
