/*
 * Tracks the resumed activity through the application lifecycle callbacks, overlays a draggable
 * floating button that opens HelpCenterActivity, and detects which cached Screen the visible views
 * match. On resume, activateListeners records the activity and hooks global-layout and
 * window-focus observers on the decor root. It then adds the button, or, when the live walkthrough
 * status is 1, runs detection at once; on pause the observers and button are removed. Each
 * observer event starts a thread on the shared ScreenDetectTask, which finds the matching Screen
 * and reports exits and enters to the listener set by enableScreenDetection. All state is static,
 * so the instance and the detection threads share one current activity, screen and button
 * position.
 */
package com.pribevan.sdk;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.pribevan.sdk.db.Cache;
import com.pribevan.sdk.models.Screen;
import com.pribevan.sdk.util.PathUtil;
import com.pribevan.sdk.util.ScreenBoundsUtil;
import com.pribevan.sdk.util.UnitUtil;

import java.util.List;

public class ActivityListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Set once a screen has been entered while the live walkthrough status is 1; while it stays
     * set, detection runs that match no screen or the same screen report nothing.
     */
    public static boolean isInLiveWT = false;
    /**
     * Last top-left position of the button in pixels; -1 and -2 mean it was never dragged, and
     * addFab then falls back to the bottom-start corner.
     */
    public static float fabPositionX = -1, fabPositionY = -2;
    /**
     * Difference between the button's position and the finger's raw screen point at ACTION_DOWN,
     * added back on every move so the button keeps its grab point instead of jumping its corner
     * under the finger.
     */
    static float touchOffsetX, touchOffsetY;
    private static View fabView;
    private static Activity currentActivity;
    private static WalkthroughListener screenListener;
    private static Screen currentScreen;
    private static FrameLayout fabContainer;
    /**
     * Start time, start point and tap flag of the current gesture, read at ACTION_UP to decide
     * whether it was a tap rather than a drag.
     */
    private static long touchDownTime;
    private static float touchDownX, touchDownY;
    private static boolean isTapCandidate;

    /**
     * Add Fab view to the activity
     *
     * @param activity Activity where the fab should be shown.
     */
    public static void addFab(Activity activity) {

        // Adds the button only when an activity is current, it is not the help center, the SDK
        // exists, no live walkthrough runs (status 1) and the cached preferences do not hide it;
        // the check reads currentActivity while the views are built in activity.
        if (currentActivity != null && !(currentActivity instanceof HelpCenterActivity) && PribevanSDK.getInstance() != null && LiveWalkthrough.getInstance().getStatus() != 1 && !PribevanSDK.getInstance().getDb().getCache().getPreferences().hideFab) {
            // Removing any earlier container first keeps repeated calls, such as a resume after an
            // orientation change, from stacking two buttons.
            removeFab();

            fabView = new FabContainer(activity).createView();

            // A full-screen container holds the button so margins and setX/setY can place it
            // anywhere over the activity's content.
            fabContainer = new FrameLayout(activity);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

            // The container stops short of the navigation bar, below the content in portrait and
            // to its right in landscape, using the bar's height as the margin either way.
            if (ScreenBoundsUtil.hasNavBar(activity)) {
                int rotation = activity.getResources().getConfiguration().orientation;
                switch (rotation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        layoutParams.bottomMargin = ScreenBoundsUtil.getNavBarHeight(activity);
                        layoutParams.rightMargin = 0;
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        layoutParams.rightMargin = ScreenBoundsUtil.getNavBarHeight(activity);
                        layoutParams.bottomMargin = 0;
                        break;
                }
            }
            fabContainer.setLayoutParams(layoutParams);
            // The tag is what removeFab searches for under the container's parent.
            fabContainer.setTag("FAB");
            fabContainer.addView(fabView);

            // The listener clears itself and disables the button after one click, so repeated
            // clicks cannot start several help centers.
            fabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, HelpCenterActivity.class);
                    activity.startActivity(intent);
                    fabView.setOnClickListener(null);
                    fabView.setEnabled(false);
                }
            });

            // Every down, move and up is consumed here, so taps are detected by hand at ACTION_UP
            // and open the help center when the gesture was short and still.
            fabView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    boolean returnType = false;

                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownTime = System.currentTimeMillis();
                            touchDownX = event.getRawX();
                            touchDownY = event.getRawY();
                            touchOffsetX = fabView.getX() - event.getRawX();
                            touchOffsetY = fabView.getY() - event.getRawY();
                            isTapCandidate = true;
                            returnType = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // A move of more than 10 dp from the down point turns the gesture into
                            // a drag; smaller jitter still counts as a tap. Screen coordinates, as
                            // the view itself follows the finger.
                            if (isTapCandidate && getDistanceDp(activity, touchDownX, touchDownY, event.getRawX(), event.getRawY()) > 10) {
                                isTapCandidate = false;
                            }
                            // Example: a finger at raw (500, 900) with offsets (-30, -40) places
                            // the button at (470, 860) before clamping.
                            fabPositionY = event.getRawY() + touchOffsetY;
                            fabPositionX = event.getRawX() + touchOffsetX;

                            //Keep the FAB within the screen bounds
                            DisplayMetrics metrics = new DisplayMetrics();
                            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            int[] screenBound = new int[2];

                            screenBound[0] = metrics.heightPixels;
                            screenBound[1] = metrics.widthPixels;

                            // X is clamped to 0 up to the display width less the button width,
                            // from the full display metrics.
                            if (fabPositionX >= screenBound[1] - fabView.getWidth()) {
                                fabPositionX = screenBound[1] - fabView.getWidth();
                            }
                            if (fabPositionX <= 0) {
                                fabPositionX = 0;
                            }

                            // With a navigation bar the container stops short of it, so the lower
                            // limit is the container's height less the FAB height.
                            if (ScreenBoundsUtil.hasNavBar(activity)) {
                                if (fabPositionY >= fabContainer.getHeight() - fabView.getHeight()) {
                                    fabPositionY = fabContainer.getHeight() - fabView.getHeight();
                                }
                            } else {
                                if (fabPositionY >= screenBound[0] - fabView.getHeight()) {
                                    fabPositionY = screenBound[0] - fabView.getHeight();
                                }
                            }
                            // The status bar height from resources is the top limit; this check
                            // runs last, so it wins if the two limits overlap.
                            int topBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.statusbar_height);
                            if (fabPositionY <= topBarHeight) {
                                fabPositionY = topBarHeight;
                            }
                            fabView.setY(fabPositionY);
                            fabView.setX(fabPositionX);
                            returnType = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            long touchTime = System.currentTimeMillis() - touchDownTime;

                            //snap the FAB to the nearest edge once it has been moved
                            if (fabPositionY != -2 && fabPositionX != -1) {
                                animateFabToEdge();
                            }
                            // Example: a 300 ms gesture that never went past 10 dp opens the help
                            // center; a 1200 ms press or a 15 dp drag does not.
                            if (touchTime < 1000 && isTapCandidate) {
                                Intent intent = new Intent(activity, HelpCenterActivity.class);
                                activity.startActivity(intent);
                            }
                            returnType = true;
                            break;
                    }

                    return returnType;
                }
            });


            // The saved drag position becomes the margins, except after an orientation change,
            // when the button returns to 20 px from the bottom-start corner; that flag is cleared
            // only when detection enters a screen.
            if (!orientationChanged && fabPositionY != -2 && fabPositionX != -1) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = (int) fabPositionY;
                params.leftMargin = (int) fabPositionX;
                fabView.setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.START;
                params.topMargin = 0;
                params.bottomMargin = 20;
                params.leftMargin = 20;
                fabView.setLayoutParams(params);
            }

            // The container goes on the decor view's root, above the activity's own layout, and
            // that root is kept for onActivityPaused.
            rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
            rootView.addView(fabContainer);
        }

    }

    /**
     * Calculate distance between two points
     *
     * @param activity target activity
     * @param x1       x coordinate of start position
     * @param y1       y coordinate of start position
     * @param x2       x coordinate of end position
     * @param y2       y coordinate of end position
     * @return Distance between two points in dp
     */
    private static float getDistanceDp(Activity activity, float x1, float y1, float x2, float y2) {

        // Euclidean distance in pixels, e.g. 30 px and 40 px apart on the two axes give 50 px,
        // then converted to dp by UnitUtil.
        float pxResult = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));

        //return distance value in dp
        return UnitUtil.getPxToDp(activity, pxResult);
    }

    /**
     * Get current activity
     *
     * @return current activity
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Animate FAB to the edge
     */
    private static void animateFabToEdge() {
        int[] screenBound = ScreenBoundsUtil.getScreenBoundWithoutNav(currentActivity);
        // maxX is element 2 minus element 0 of the bounds without the navigation bar, used as the
        // usable width.
        int maxX = screenBound[2] - screenBound[0];

        ValueAnimator slideAnimator = null;
        int margin = 20;

        // Example: with maxX 1080 and a 150 px button, a release at x 600 slides to 1080 - 150 -
        // 20 = 910, one at x 400 slides to 20.
        if (fabPositionX > maxX / 2) {
            slideAnimator = ValueAnimator
                    .ofInt((int) fabPositionX, maxX - fabView.getMeasuredWidth() - margin);
        } else {
            slideAnimator = ValueAnimator
                    .ofInt((int) fabPositionX, margin);
        }
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame also writes the shared position, so the next addFab restores the
                // snapped spot.
                fabPositionX = (int) animation.getAnimatedValue();
                fabView.setX(fabPositionX);
            }
        });
        slideAnimator.setDuration(200);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimator.start();
    }

    /**
     * Returns the first cached screen grouped under the current activity's class name whose every
     * element path resolves to a rect in the live views, or null when the SDK, database, activity
     * or screen list is missing or nothing matches.
     */
    private static Screen findMatchingScreen() {
        //find current screen;
        Screen screen = null;
        boolean matched = false;
        if (PribevanSDK.getInstance() == null || PribevanSDK.getInstance().getDb() == null) {
            return null;
        }
        Cache cache = PribevanSDK.getInstance().getDb().getCache();

        if (currentActivity == null) {
            return null;
        }

        List<Screen> screens = cache.getScreensByGroup(currentActivity.getClass().getName());
        if (screens == null || screens.size() == 0) {
            return null;
        }
        for (Screen scr : screens) {

            // A screen with no element data is never chosen.
            if (scr.elements == null) {
                continue;
            }
            // a screen matches only if every one of its view paths is found
            for (String path : scr.elements.elementIds) {
                if (PathUtil.rectFromPath(currentActivity, path) == null) {
                    matched = false;
                    break;
                } else {
                    matched = true;
                }
            }
            if (matched) {
                screen = scr;
                break;
            }
        }

        return screen;
    }


    /**
     * Remove the FAB from its parent view
     */
    public static void removeFab() {
        // Does nothing when the SDK is absent or preferences hide the button.
        if (PribevanSDK.getInstance() != null && !PribevanSDK.getInstance().getDb().getCache().getPreferences().hideFab) {
            if (fabContainer != null) {
                ViewGroup parent = (ViewGroup) fabContainer.getParent();
                if (parent != null) {
                    // Removal happens only when a view tagged FAB is still found under the
                    // container's parent.
                    View fabView = parent.findViewWithTag("FAB");
                    if (fabView instanceof View) {
                        parent.removeView(fabContainer);
                    }
                }
            }
        }
    }

    /**
     * Only orders thread creation in doScreenIdentification; the detection runs themselves take
     * turns on the task's own monitor.
     */
    private final Object syncLock = new Object();

    /**
     * Kept as a plain Object until the API check replaces it with a focus listener;
     * onActivityPaused tests it with instanceof before removal.
     */
    private Object windowFocusListener = new Object();

    /**
     * Same scheme as windowFocusListener, for the global layout listener.
     */
    private Object layoutListener = new Object();

    private static ViewGroup rootView;

    /**
     * Set by onOrientationChanged; it forces the default button position and makes the next match
     * be entered even when it is already current, after which detection clears it.
     */
    private static boolean orientationChanged = false;

    /**
     * Notifies the listener first, then records the activity; the help center becomes current but
     * gets no observers or button, and both detection and addFab skip it.
     */
    public void activateListeners(Activity activity) {
        if (activity == null) {
            return;
        }
        if (screenListener != null) {
            screenListener.onActivityResumed(activity);
        }
        currentActivity = activity;
        if (activity instanceof HelpCenterActivity) {
            return;
        }

        rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Layout passes and focus changes both restart detection, so a change of views within
            // one activity is detected too.
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    doScreenIdentification();
                }
            };
            rootView.getViewTreeObserver().addOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) layoutListener);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean b) {
                    doScreenIdentification();
                }
            };
            rootView.getViewTreeObserver().addOnWindowFocusChangeListener((ViewTreeObserver.OnWindowFocusChangeListener) windowFocusListener);
        }

        // Outside a live walkthrough the button is shown; during one, detection runs at once
        // instead.
        if (LiveWalkthrough.getInstance().getStatus() != 1) {
            addFab(activity);
        } else {
            doScreenIdentification();
        }

    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (screenListener != null) {
            screenListener.onActivityPaused(activity);
        }


        if (rootView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // If the layout listener was never created the method returns here, skipping the
                // focus listener removal and removeFab as well.
                if (!(layoutListener instanceof ViewTreeObserver.OnGlobalLayoutListener))
                    return;
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) layoutListener);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!(windowFocusListener instanceof ViewTreeObserver.OnWindowFocusChangeListener))
                    return;
                rootView.getViewTreeObserver().removeOnWindowFocusChangeListener((ViewTreeObserver.OnWindowFocusChangeListener) windowFocusListener);
            }
        }


        // The button is tied to the paused activity's views, so it is removed and rebuilt on the
        // next resume.
        removeFab();

    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.activateListeners(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * Reruns the resume setup on the current activity with the flag set; during a live walkthrough
     * detection is started both by activateListeners and here.
     */
    public void onOrientationChanged(int orientation) {
        orientationChanged = true;
        activateListeners(currentActivity);
        if (LiveWalkthrough.getInstance().getStatus() == 1) {
            doScreenIdentification();
        }
    }

    /**
     * Every call starts a new thread running the same shared task; the lock only orders thread
     * creation, while the runs take turns inside the task.
     */
    public void doScreenIdentification() {
        synchronized (syncLock) {
            Thread detectorTask = new Thread(ScreenDetectTask.getInstance());
            detectorTask.start();
        }
    }

    public void enableScreenDetection(WalkthroughListener listener) {
        screenListener = listener;
    }

    /**
     * Perform screen detection task after the screen changed
     */
    private static class ScreenDetectTask implements Runnable {
        /**
         * One task object for all threads, so its monitor in run is shared by every detection.
         */
        private static ScreenDetectTask instance;

        /**
         * Singleton
         *
         * @return the shared task instance
         */
        public static synchronized ScreenDetectTask getInstance() {
            if (instance == null) {
                instance = new ScreenDetectTask();
            }
            return instance;
        }

        @Override
        public void run() {
            try {
                if (currentActivity == null || currentActivity instanceof HelpCenterActivity) {
                    return;
                }

                // The 500 ms pause comes before the monitor, so runs started together wait in
                // parallel and then take turns.
                Thread.sleep(500);

                // Runs started together take turns from here, so each reads the screen state the
                // one before it left.
                synchronized (this) {
                    Screen screen = findMatchingScreen();


                    // Nothing to report without a listener, or when no screen was current and none
                    // matches.
                    if (screenListener == null || (currentScreen == null && screen == null)) {
                        return;
                    }


                    // A changed screen first reports the exit of the screen being left, also when the
                    // new screen is null.
                    if (screen != currentScreen) {
                        screenListener.onScreenExit(currentActivity, currentScreen);
                        // With no screen matched, the one left stops being current, so its exit is
                        // reported once.
                        if (screen == null) {
                            currentScreen = null;
                        }
                    }

                    // After an orientation change the matched screen is entered again even if it
                    // was already current.
                    if (screen != null && ActivityListener.orientationChanged) {
                        screenListener.onScreenEnter(currentActivity, screen);
                        ActivityListener.orientationChanged = false;
                        currentScreen = screen;
                    }


                    // Outside a live walkthrough each new screen is entered once and stays current
                    // until a different screen, or none, matches.
                    if (LiveWalkthrough.getInstance().getStatus() != 1) {


                        if (screen != null && screen != currentScreen && screen != null) {
                            screenListener.onScreenEnter(currentActivity, screen);
                            currentScreen = screen;
                        }

                        return;
                    } else {
                        // During a live walkthrough, after a screen is entered, no match or the
                        // same match is ignored.
                        if (isInLiveWT && (screen == null || screen == currentScreen)) {

                            return;
                        }


                        // Example: status 1, screen A current and entered, B matches; exit of A
                        // was reported above, the flag resets here and B is entered below.
                        if (screen != currentScreen) {
                            isInLiveWT = false;
                        }


                        if (screen != null) {

                            screenListener.onScreenEnter(currentActivity, screen);
                            currentScreen = screen;
                            isInLiveWT = true;
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupted sleep ends the run without reporting anything.
                e.printStackTrace();
            }
        }
    }


}
