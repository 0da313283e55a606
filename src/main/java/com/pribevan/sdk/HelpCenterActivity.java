/*
 * Hosts the help center screens in one container, with a list as the root screen and preview
 * screens pushed above it, and reports enter and exit events for each screen through the SDK's
 * event logger. The list calls showPreview, which records the question id, logs the preview's
 * enter event and adds the preview on the back stack. Back presses go first to the showing
 * fragment, so the list can undo its own navigation and the preview can close its info overlay
 * before the activity pops or finishes. onResume and onPause log the activity's state and the
 * current screen's enter or exit, so the events stay paired. currentQuestionId is shared by the
 * preview events and the saved instance state.
 */
package com.pribevan.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.pribevan.sdk.ui.list.HelpListFragment;
import com.pribevan.sdk.ui.preview.HelpPreviewFragment;

import java.util.HashMap;
import java.util.Map;

public class HelpCenterActivity extends Activity {

  /**
   * Id of the preview opened last; every preview event reads it, and it is saved and restored
   * across recreation.
   */
  private String currentQuestionId;

  private String currentFragmentKey = "current-fragment";
  private String questionIdKey = "questionId";
  private String listFragmentTag = "HelpListFragment";
  private String previewFragmentTag = "current-fragment";

  /**
   * Launcher kind recorded when the list is entered and reused by the list's exit event.
   */
  private boolean customLauncher = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pribevan);

    // An empty container means a fresh start; after a recreation the framework restores the
    // fragment itself, so only the question id is read back from the saved bundle.
    if (getFragmentManager().findFragmentById(R.id.fragment_container) == null) {
      showHelpList();
    } else {
      currentQuestionId = savedInstanceState.getString(questionIdKey);
    }
    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
  }

  private void showHelpList() {
    HelpListFragment listFragment = new HelpListFragment();
    addFragment(listFragment);
  }

  private void addFragment(Fragment fragment) {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction fragmentTransaction = fm.beginTransaction();
    // Custom animations apply to the operations added after them, so they are set before the add.
    if (fragment instanceof HelpPreviewFragment) {
      fragmentTransaction.setCustomAnimations(
        R.animator.fade_in, 0, 0, R.animator.fade_out);
    }
    fragmentTransaction.add(R.id.fragment_container, fragment);
    // the list is the root screen and stays off the back stack
    if (!(fragment instanceof HelpListFragment)) {
      // Every non-list fragment is pushed, so one back press pops it and the list shows again.
      fragmentTransaction.addToBackStack(fragment.getClass().getCanonicalName());
    }
    fragmentTransaction.commit();
  }

  @Override
  public void onBackPressed() {
    Fragment current = getFragmentManager().findFragmentById(R.id.fragment_container);
    if (current instanceof HelpListFragment) {
      HelpListFragment fragment = (HelpListFragment) current;
      // The list gets the first chance to handle back for its own inner navigation; only when it
      // has none left does the activity finish, with the reverse slide.
      if (fragment.canNavigateBack()) {
        fragment.navigateBack();
      } else {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
      }
    } else {
      if (current instanceof HelpPreviewFragment) {
        // Closing the info overlay keeps the preview open, so only a real leave logs its exit.
        HelpPreviewFragment fragment = (HelpPreviewFragment) current;
        if (fragment.isInfoShown()) {
          fragment.hideInfo();
          return;
        }
        // The exit is logged and the music stopped while the preview is still the current
        // fragment, before the back stack is popped.
        logPreviewExit();
        fragment.stopMusic();
      }
      super.onBackPressed();
    }
  }

  @Override
  protected void onResume() {
    Map<String, String> event = new HashMap<>();
    event.put("type", "RESUME");
    event.put("activityId", getClass().getName());
    // Each resume logs RESUME and then an enter event for the screen on show, so coming back from
    // the background counts as entering that screen again.
    PribevanSDK.getInstance().getEventLogger().logEvent(this, event, "ACTIVITY");

    Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
    if (fragment instanceof HelpListFragment) {
      logHelpListEnter();
    }
    if (fragment instanceof HelpPreviewFragment) {
      logPreviewEnter();
    }

    super.onResume();
  }

  @Override
  protected void onPause() {
    // Mirrors onResume: the exit event goes to whichever screen is showing when the activity
    // pauses.
    Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
    if (fragment instanceof HelpListFragment) {
      logHelpListExit();
    }
    if (fragment instanceof HelpPreviewFragment) {
      logPreviewExit();

      ((HelpPreviewFragment) fragment).stopMusic();
    }

    Map<String, String> event = new HashMap<>();
    event.put("type", "PAUSE");
    event.put("activityId", getClass().getName());
    PribevanSDK.getInstance().getEventLogger().logEvent(this, event, "ACTIVITY");
    // Flushed after the PAUSE event is logged, so that event is part of what is flushed.
    PribevanSDK.getInstance().getEventLogger().flush();

    super.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
    if (fragment instanceof HelpListFragment) {
      outState.putString(currentFragmentKey, listFragmentTag);
    } else if (fragment instanceof HelpPreviewFragment) {
      outState.putString(currentFragmentKey, previewFragmentTag);
      // Read back in onCreate, so preview events after a recreation keep the question's id.
      outState.putString(questionIdKey, currentQuestionId);
    }
  }

  private void logHelpListEnter() {
    Map<String, String> event = new HashMap<>();
    event.put("type", "ENTER");
    // Cached here so the matching exit event reports the same launcher as the enter event. With
    // the FAB hidden the host opens the help center from its own launcher.
    customLauncher = PribevanSDK.getInstance().getDb().getCache().getPreferences().hideFab;
    event.put("launcher", customLauncher ? "CUSTOM" : "FAB");
    PribevanSDK.getInstance().getEventLogger().logEvent(this, event, "HELP_LIST");
  }

  private void logPreviewEnter() {
    Map<String, String> event = new HashMap<>();
    event.put("type", "ENTER");
    // The same "questionId" key names the field in the event maps, the saved state and the
    // preview's arguments.
    event.put(questionIdKey, currentQuestionId);
    PribevanSDK.getInstance().getEventLogger().logEvent(this, event, "HELP_PREVIEW");
  }

  private void logPreviewExit() {
    Map<String, String> event = new HashMap<>();
    event.put("type", "EXIT");
    event.put(questionIdKey, currentQuestionId);
    PribevanSDK.getInstance().getEventLogger().logEvent(this, event, "HELP_PREVIEW");
  }

  private void logHelpListExit() {
    Map<String, String> event = new HashMap<>();
    event.put("type", "EXIT");
    event.put("launcher", customLauncher ? "CUSTOM" : "FAB");
    PribevanSDK.getInstance().getEventLogger().logEvent(this, event, "HELP_LIST");
  }

  public void showPreview(String qid, Bitmap bmp) {
    // Set before logging so the enter event carries the new id; with qid "q7" the event becomes
    // {type=ENTER, questionId=q7}.
    currentQuestionId = qid;
    logPreviewEnter();

    Bundle args = new Bundle();
    args.putString("questionId", qid);
    // The bitmap rides in the arguments as a parcelable for the preview's detail screen.
    args.putParcelable("detailScreen", bmp);
    args.putBoolean("showLiveLT", true);
    HelpPreviewFragment f = new HelpPreviewFragment();
    f.setListener(LiveWalkthrough.getInstance());
    f.setArguments(args);
    addFragment(f);
  }

  public interface HelpCenterListener {
    void onRetry();
    void onFinished();
  }
}
