/*
 * Singleton that logs activity, screen and touch events and draws live walkthrough overlays. On
 * each screen entry it wraps the window's callback in a WindowCallbackProxy that reports
 * touch-downs back here, and when LiveWalkthrough's status is 1 it finds the group for the current
 * screen and shows its first step. Showing a step attaches a fresh HighlightView to the activity's
 * root with a spotlight and popover inside, finds the target view by path, and recomputes the
 * popover's inset on layout, focus and scroll changes. Ending removes overlay and listeners,
 * resets status to 2 and puts the floating button back.
 */
package com.pribevan.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pribevan.sdk.models.Question;
import com.pribevan.sdk.models.Screen;
import com.pribevan.sdk.ui.HighlightView;
import com.pribevan.sdk.ui.preview.PopoverView;
import com.pribevan.sdk.ui.preview.SpotlightLayout;
import com.pribevan.sdk.util.PathUtil;
import com.pribevan.sdk.util.ScreenBoundsUtil;
import com.pribevan.sdk.util.WindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalkthroughManager implements WalkthroughListener {

    public static final WalkthroughManager INSTANCE = new WalkthroughManager();

    /**
     * Set only by onScreenEnter; later overlay, toast and highlight calls use it, so a step can
     * show only after a screen entry.
     */
    private Activity currentActivity;
    private Screen currentScreen;
    private Window window;
    /**
     * The proxy installed by the latest screen entry; onScreenExit clears its listener.
     */
    private WindowCallbackProxy callbackWrapper;
    /**
     * Set by start and told once through onRetry when the walkthrough ends, then cleared, so a
     * second end reports nothing.
     */
    private HelpCenterActivity.HelpCenterListener liveListener;

    //Internal
    private HighlightView highlightView;
    private ViewGroup sourceRoot; // root view the overlay is attached to
    private PopoverView tipView;
    private SpotlightLayout previewContainer;

    private Question.WfPage currentStep;
    private View targetView;
    /**
     * Last raw target bounds; it starts at all zeros, so the first measured rect counts as changed
     * unless it is also all zeros.
     */
    private Rect highlightBounds = new Rect();
    private Question.WfScreen matchedGroup;

    private WalkthroughManager() {

    }

    public static WalkthroughManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any overlay with a new one, then resolves the target view from the step's path.
     * When no view matches, the overlay is attached but neither updated nor listened for.
     */
    private void showStep(Activity activity, Question.WfPage step) {

        removeOverlay();
        attachOverlay(activity);

        currentStep = step;
        targetView = PathUtil.viewFromPath(activity, step.path);

        if (targetView != null) {
            // Posting runs the first update later on the UI thread instead of inside this call.
            targetView.post(new Runnable() {
                @Override
                public void run() {
                    updateHighlight();
                }
            });

            if (sourceRoot != null) {
                sourceRoot.addOnLayoutChangeListener(layoutChangeListener);
            }

            targetView.getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
            targetView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            targetView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * An empty message skips the toast. onRetry is called before status is reset, and the listener
     * is cleared so a repeated end does not log another EXIT.
     */
    private void endWalkthrough(String toastMessage) {
        if (!toastMessage.isEmpty()) {
            Toast.makeText(currentActivity, toastMessage, Toast.LENGTH_SHORT).show();
        }

        if (liveListener != null) {
            liveListener.onRetry();
            liveListener = null;
        }
        LiveWalkthrough.getInstance().setStatus(2);
        ActivityListener.isInLiveWT = false;
        removeOverlay();
        removeListeners();
        ActivityListener.addFab(currentActivity);
    }

    private void removeListeners() {

        if (targetView != null) {
            // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN), hence the version
            // check.
            if (layoutListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                targetView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }

            if (focusListener != null) {
                targetView.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
            }

            if (layoutChangeListener != null && sourceRoot != null) {
                sourceRoot.removeOnLayoutChangeListener(layoutChangeListener);
            }

            if (scrollListener != null) {
                targetView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            }
        }
    }

    /**
     * Each of the four listeners only calls updateHighlight, which returns early unless the
     * target's bounds moved, so repeated callbacks with unchanged bounds touch no views.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateHighlight();
        }
    };

    private ViewTreeObserver.OnGlobalFocusChangeListener focusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            updateHighlight();
        }
    };

    private View.OnLayoutChangeListener layoutChangeListener  = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            updateHighlight();
        }
    };

    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            updateHighlight();
        }
    };

    private void updateHighlight()
    {
        // The view is resolved from the path on every call rather than taken from targetView, so a
        // new view at the same path is followed; a null rect counts as unchanged and leaves the
        // overlay as it was.
        Rect viewRect = PathUtil.rectFromView(PathUtil.viewFromPath(currentActivity, currentStep.path));

        boolean isBoundsChanged = (viewRect != null)
            && ((highlightBounds.left != viewRect.left)
            || (highlightBounds.right != viewRect.right)
            || (highlightBounds.top != viewRect.top)
            || (highlightBounds.bottom != viewRect.bottom));

        if (!isBoundsChanged) {
            return;
        }

        // A copy is stored: viewRect is shifted below, and the next comparison needs the raw bounds.
        highlightBounds = new Rect(viewRect);

        // Calculate bounds for clipping
        Rect window = ScreenBoundsUtil.getContentBound(currentActivity);

        // Dialog windows: both rects shift into the window's own coordinates. Example: window
        // (100,200,900,1200) and view (150,300,450,400) become (0,0,800,1000) and
        // (50,100,350,200).
        if (WindowUtil.isViewDialogType(currentActivity)) {
            viewRect.right -= window.left;
            viewRect.bottom -= window.top;
            viewRect.top -= window.top;
            viewRect.left -= window.left;
            window.right -= window.left;
            window.bottom -= window.top;
            window.left = 0;
            window.top = 0;
        } else {
            // Other windows: only the getStatusHeight value is subtracted vertically, e.g. 60
            // turns top 300 and bottom 400 into 240 and 340, while window stays unchanged.
            viewRect.top -= ScreenBoundsUtil.getStatusHeight(currentActivity);
            viewRect.bottom -= ScreenBoundsUtil.getStatusHeight(currentActivity);
        }

        // The overlay hides only when the view lies wholly outside the window, e.g. top 1100 below
        // bottom 1000; partial overlap still shows it.
        if (viewRect.top > window.bottom || viewRect.left > window.right || viewRect.right < window.left || viewRect.bottom < window.top) {
            highlightView.setVisibility(View.GONE);
        } else {

            highlightView.setVisibility(View.VISIBLE);
            tipView.setInset(viewRect);
            // A missing text and the literal word null in any case both give an empty description.
            if (currentStep.text == null || currentStep.text.equalsIgnoreCase("null")) {
                tipView.setDesc("");
            } else {
                tipView.setDesc(currentStep.text);
            }
            tipView.setTitle(currentStep.title);
            // Relayout of the spotlight is queued behind the popover's updates rather than
            // requested at once.
            tipView.post(new Runnable() {
                @Override
                public void run() {
                    previewContainer.requestLayout();
                }
            });
        }
    }

    /**
     * Nests the views as HighlightView, then a full-size SpotlightLayout, then the popover;
     * highlightView must already be attached, as attachOverlay ensures. The popover's close button
     * ends the walkthrough with a toast.
     */
    private void buildOverlay(final Activity activity) {
        previewContainer = new SpotlightLayout(activity);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        previewContainer.setLayoutParams(fl);
        highlightView.addView(previewContainer);

        tipView = new PopoverView(activity, 1);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        tipView.setLayoutParams(layoutParams);
        View closeButton = tipView.findViewById(R.id.closeTipBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endWalkthrough("Walkthrough Ended");
                    }
                });
            }
        });
        previewContainer.addView(tipView);
    }

    /**
     * Acts only when the overlay is attached; children go first, then the overlay leaves its
     * parent, while the fields keep pointing at the removed views.
     */
    private void removeOverlay() {
        if (highlightView != null && highlightView.getParent() != null) {
            highlightView.removeAllViews();
            ((ViewGroup) highlightView.getParent()).removeView(highlightView);
        }
    }

    /**
     * A new HighlightView is made on each call, and it must exist before buildOverlay adds the
     * spotlight to it.
     */
    private void attachOverlay(Activity activity) {

        sourceRoot = (ViewGroup) ScreenBoundsUtil.getSourceRoot(activity);
        highlightView = new HighlightView(activity);
        sourceRoot.addView(highlightView);
        sourceRoot.invalidate();
        buildOverlay(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isHostActivity(activity)) {
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put("type", "RESUME");
            attributes.put("activityId", activity.getClass().getName());

            PribevanSDK.getInstance().getEventLogger().logEvent(activity, attributes, "ACTIVITY");
        }
    }

    @Override
    public void onTouchDown(Activity activity, float x, float y, Screen screen) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("x", String.valueOf(x));
        attributes.put("y", String.valueOf(y));

        // Indices 0 and 2 give the horizontal extent and 1 and 3 the vertical, e.g. {0, 0, 1080,
        // 1920} yields w 1080 and h 1920; x and y go out as float text such as 540.0.
        int[] bounds = ScreenBoundsUtil.getScreenBoundWithoutNav(activity);
        int width = bounds[2] - bounds[0];
        int height = bounds[3] - bounds[1];
        attributes.put("w", String.valueOf(width));
        attributes.put("h", String.valueOf(height));

        attributes.put("screenId", screen.id);

        PribevanSDK.getInstance().getEventLogger().logEvent(activity, attributes, "TOUCH_DOWN_EVENT");
    }

    private boolean isHostActivity(Activity activity) {
        return !(activity instanceof HelpCenterActivity);
    }

    @Override
    public void onScreenEnter(final Activity activity, final Screen screen) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                window = activity.getWindow();
                callbackWrapper = new WindowCallbackProxy(activity, window.getCallback(), screen);
                callbackWrapper.setListener(WalkthroughManager.this);
                window.setCallback(callbackWrapper);

                Log.d("ScreenID", screen.id);

                Map<String, String> attributes = new HashMap<String, String>();
                attributes.put("type", "ENTER");
                attributes.put("screenId", screen.id);

                PribevanSDK.getInstance().getEventLogger().logEvent(activity, attributes, "SCREEN");

                currentActivity = activity;
                currentScreen = screen;

                if (LiveWalkthrough.getInstance().getStatus() == 1) {
                    startFromQuestions(LiveWalkthrough.getInstance().question.wfScreens);
                }
            }
        });
    }

    /**
     * Only records the listener and shows a toast; steps appear on the next onScreenEnter, which
     * checks LiveWalkthrough's status.
     */
    public void start(Context context, HelpCenterActivity.HelpCenterListener listener) {
        Toast.makeText(context, "Walkthrough Started", Toast.LENGTH_SHORT).show();
        this.liveListener = listener;
    }

    /**
     * The loop does not stop at a match, so when several groups share the screen id the last wins,
     * and only its first page is shown. No match, or a match with no pages, ends the walkthrough
     * with a message.
     */
    public void startFromQuestions(List<Question.WfScreen> wfScreens) {

        Screen matchedScreen = null;
        List<Question.WfPage> steps = new ArrayList<Question.WfPage>();
        for (Question.WfScreen wfScreen : wfScreens) {
            if (wfScreen.screen.id.equals(currentScreen.id)) {
                matchedGroup = wfScreen;
                matchedScreen = currentScreen;
                steps = wfScreen.markup;
            }
        }

        if (matchedScreen == null || steps.size() == 0) {
            endWalkthrough("Current Screen Not part of Walkthrough");
        } else {
            showStep(currentActivity, steps.get(0));
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isHostActivity(activity)) {
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put("type", "PAUSE");
            attributes.put("activityId", activity.getClass().getName());

            PribevanSDK.getInstance().getEventLogger().logEvent(activity, attributes, "ACTIVITY");
            // The buffer is saved to the database on every pause of a host activity, whether or
            // not a send is due.
            PribevanSDK.getInstance().getEventLogger().flush();
        }
    }

    @Override
    public void onScreenExit(final Activity activity, final Screen screen) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The proxy stays in the window and keeps forwarding, but no longer reports
                // touches.
                if (callbackWrapper != null) {
                    callbackWrapper.setListener(null);
                }

                if (screen != null) {
                    Map<String, String> attributes = new HashMap<String, String>();
                    attributes.put("type", "EXIT");
                    attributes.put("screenId", screen.id);

                    PribevanSDK.getInstance().getEventLogger().logEvent(activity, attributes, "SCREEN");

                    // During a live walkthrough the target's listeners are removed here, but the
                    // overlay stays until the next step or the end.
                    if (LiveWalkthrough.getInstance().getStatus() == 1) {
                        removeListeners();
                    }
                }
            }
        });
    }
}
