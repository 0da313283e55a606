package com.pribevan.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cache events of the SDK. post may come from any thread; listeners are called on the main
 * thread, after the caller (for instance the SDK's own constructor) has finished its work.
 */
public final class Events {

  public enum CacheEvent {
    CACHE_UPDATED, ASSETS_DOWNLOADED
  }

  public interface EventListener {
    void onEvent(CacheEvent event);
  }

  // Copy-on-write, so a listener may unregister itself from inside onEvent.
  private static final Map<CacheEvent, List<EventListener>> listeners =
    new EnumMap<CacheEvent, List<EventListener>>(CacheEvent.class);

  static {
    // Every event gets its list here, so get never returns null.
    for (CacheEvent event : CacheEvent.values()) {
      listeners.put(event, new CopyOnWriteArrayList<EventListener>());
    }
  }

  private Events() {
  }

  public static void register(CacheEvent event, EventListener listener) {
    // A listener registered twice is still called once per post.
    if (!listeners.get(event).contains(listener)) {
      listeners.get(event).add(listener);
    }
  }

  public static void unregister(CacheEvent event, EventListener listener) {
    listeners.get(event).remove(listener);
  }

  public static void clear() {
    for (List<EventListener> list : listeners.values()) {
      list.clear();
    }
  }

  public static void post(final CacheEvent event) {
    // Listeners run later on the main thread, never inside post itself.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // The loop walks a snapshot, so unregistering during onEvent is allowed.
        for (EventListener listener : listeners.get(event)) {
          listener.onEvent(event);
        }
      }
    });
  }
}
