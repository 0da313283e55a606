/*
 * Shows the walkthrough for one question, found in the SDK cache by the "questionId" argument.
 * Each page of each screen becomes a step, and the steps are shown two ways: as a horizontal pager
 * that plays each step's audio when the pager reaches it, and as a numbered list in an info panel.
 * The info button switches between pager and panel, and a question without screens shows only the
 * panel. The fragment also mutes the device music stream on request, logs yes/no feedback, and
 * gates a live-walkthrough button. The current page and panel state survive recreation.
 * onViewCreated builds the image fetcher and the step views that onResume, onPause and onDestroy
 * later use.
 */
package com.pribevan.sdk.ui.preview;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pribevan.sdk.PribevanSDK;
import com.pribevan.sdk.HelpCenterActivity;
import com.pribevan.sdk.LiveWalkthrough;
import com.pribevan.sdk.R;
import com.pribevan.sdk.bitmap.ImageCache;
import com.pribevan.sdk.bitmap.ImageFetcher;
import com.pribevan.sdk.db.Cache;
import com.pribevan.sdk.html.HtmlTagHandler;
import com.pribevan.sdk.models.Question;
import com.pribevan.sdk.models.Screen;
import com.pribevan.sdk.recycler.RecyclerViewPager;
import com.pribevan.sdk.util.MediaUtil;
import com.pribevan.sdk.util.UnitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HelpPreviewFragment extends Fragment {

    /**
     * Bundle key for the pager page, written in onSaveInstanceState and read in onActivityCreated.
     */
    public static final String CURRENT_POSITION = "current_position";
    /**
     * Bundle key for whether the info panel was open.
     */
    public static final String IS_INFO_SHOWN = "isInfoShown";
    /**
     * Read from the "showLiveLT" argument; it is the first of several conditions for showing the
     * live-walkthrough button.
     */
    private boolean showLiveTalk = false;
    private RecyclerViewPager pager;
    private ImageView blurImage;
    private TextView infoButton;
    private ScrollView infoLayout;
    private TextView audioButton;
    private TextView yesButton;
    private TextView noButton;
    private RelativeLayout feedbackLayout;
    private TextView thankYouText;
    private TextView titleText;
    private TextView backButton;
    private View divider;
    private HelpCenterActivity.HelpCenterListener listener;
    private Question question;
    /**
     * Filled by loadSteps and passed by reference to PreviewAdapter, so the pager, the step list
     * and playStep all read the same ordered steps.
     */
    private List<StepItem> steps = new ArrayList<>();
    private ImageFetcher imageFetcher;
    /**
     * True only while the info panel replaces the pager; a question with no screens shows the
     * panel with this still false.
     */
    private boolean infoShown = false;
    /**
     * Holds the user's mute choice, not the current system state; onPause lifts the system mute
     * but keeps this true so onResume can mute again.
     */
    private boolean muted = false;
    /**
     * Pager page index, updated on each page change and saved across recreation; it is 0 on a
     * fresh start.
     */
    private int currentPosition = 0;
    private String questionId;

    private View.OnClickListener infoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (infoShown) {
                hideInfo();
            } else {
                showInfo();
            }
        }
    };

    private View.OnClickListener audioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (muted) {
                unmute();
            } else {
                mute();
            }
        }
    };

    private View.OnClickListener yesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Logs a "PROBLEM_SOLVED" event whose "response" value is "YES", then swaps the
            // buttons for the thank-you text.
            submitFeedback("YES");
        }
    };

    private View.OnClickListener noClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            submitFeedback("NO");
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().onBackPressed();
        }
    };

    private View.OnClickListener liveTalkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no listener set, the click does nothing. Otherwise the question is handed to
            // LiveWalkthrough before the listener is told and the activity closes.
            if (listener != null) {
                LiveWalkthrough.getInstance().setQuestion(getActivity(), question);
                listener.onFinished();
                getActivity().finish();
            }
        }
    };

    public void hideInfo() {
        infoLayout.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.VISIBLE);
        // INVISIBLE, not GONE, so the title keeps its space in the layout while the pager shows;
        // showInfo reverses each change made here.
        titleText.setVisibility(View.INVISIBLE);
        audioButton.setVisibility(View.VISIBLE);
        divider.setVisibility(View.GONE);
        infoShown = false;
    }

    private void unmute() {
        muted = false;
        AudioManager am = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        // From Android M on, the stream is unmuted with adjustStreamVolume; older versions use
        // setStreamMute. Flags 0 means no volume panel is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        else
            am.setStreamMute(AudioManager.STREAM_MUSIC, false);
        audioButton.setText(R.string.VOLUME_FULL);
    }

    private void playStep(int pos) {
        // A position equal to the step count plays nothing. This includes position 0 when there
        // are no steps, which keeps the playStep(0) call in onViewCreated harmless for questions
        // without screens.
        if (pos != steps.size()) {
            StepItem stepItem = steps.get(pos);
            MediaUtil.getInstance().playMusic(getActivity().getApplication(), stepItem.stepAudioId);
        }
    }

    private void submitFeedback(String feedback) {
        Map<String, String> values = new HashMap<>();
        values.put("response", feedback);
        PribevanSDK.getInstance().getEventLogger().logEvent(getActivity(), values, "PROBLEM_SOLVED");
        thankYouText.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the feedback area's space, so the layout does not shift when the
        // thank-you text appears.
        feedbackLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Flattens every page of every screen into one ordered step list; each step keeps its parent
     * screen and its page's audio id, which playStep then plays.
     */
    private void loadSteps(List<Question.WfScreen> wfScreens) {
        // Cleared first so that a repeated call replaces the steps instead of appending
        // duplicates.
        steps.clear();
        for (Question.WfScreen item : wfScreens) {
            for (Question.WfPage wfPage : item.markup) {
                // Example: screens with 2 and 3 pages give five steps, with indices 0–1 from the
                // first screen and 2–4 from the second.
                steps.add(new StepItem(wfPage.path, wfPage.title, wfPage.text, wfPage.audioId, item.screen));
            }
        }
    }

    private void mute() {
        muted = true;
        AudioManager am = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        else
            am.setStreamMute(AudioManager.STREAM_MUSIC, true);
        audioButton.setText(R.string.VOLUME_MUTE);
    }

    private void pauseMusic() {
        MediaUtil.getInstance().pauseMusic();
    }

    protected void setupPager(RecyclerViewPager rp) {
        rp.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter shares the steps list, so it must already be filled by loadSteps when this
        // runs.
        PreviewAdapter adapter = new PreviewAdapter(this, steps);
        rp.setAdapter(adapter);
        rp.setHasFixedSize(true);
        rp.setLongClickable(true);
        rp.setSinglePageFling(true);
        rp.setItemViewCacheSize(3);
        // On a fresh start currentPosition is 0; a restored page is jumped to later in
        // onActivityCreated.
        rp.smoothScrollToPosition(currentPosition);
        rp.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Shrink pages slightly as they move away from the centre.
                int count = recyclerView.getChildCount();
                int width = recyclerView.getChildAt(0).getWidth();
                // Padding is the gap on each side of a centred page. Example: a pager 1080 wide
                // with pages 900 wide gives padding 90.
                int padding = (recyclerView.getWidth() - width) / 2;
                for (int j = 0; j < count; j++) {
                    View v = recyclerView.getChildAt(j);
                    // Left-side pages: with padding 90 and width 900, a page whose left edge is at
                    // 90 gets effect 0 and scale 1.0. At -810, a full page to the left, it gets
                    // effect 1 and scale 0.9, and any page further left stays at 0.9.
                    if (v.getLeft() <= padding) {
                        float effect;
                        if (v.getLeft() >= padding - v.getWidth())
                            effect = (padding - v.getLeft()) * 1.0f / v.getWidth();
                        else effect = 1;
                        v.setScaleY(1 - effect * 0.1f);
                        v.setScaleX(1 - effect * 0.1f);
                    } else {
                        float effect;
                        // Right-side pages: a left edge beyond 990 (1080 - 90) gets scale 0.9. A
                        // left edge at 91 gets effect (990 - 91) / 900 ≈ 1 and scale close to 1.0,
                        // so the size rises smoothly toward the centre from both sides.
                        if (v.getLeft() > recyclerView.getWidth() - padding)
                            effect = 0;
                        else effect = (recyclerView.getWidth() - padding - v.getLeft()) * 1.0f / v.getWidth();
                        v.setScaleY(effect * 0.1f + 0.9f);
                        v.setScaleX(effect * 0.1f + 0.9f);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any drag or settle pauses the audio; only the OnPageChanged callback below plays
                // audio again.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    pauseMusic();
                }
            }
        });
        rp.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // Stored before playing so that the page saved in onSaveInstanceState is the one
                // whose audio was requested.
                currentPosition = newPosition;
                playStep(newPosition);
            }
        });
    }

    public void addSteps(LinearLayout stepListLayout) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Old rows are removed first, so calling this again rebuilds the list instead of adding to
        // it.
        stepListLayout.removeAllViews();
        for (int i = 0; i < steps.size(); ++i) {
            StepItem stepItem = steps.get(i);
            View view = inflater.inflate(R.layout.item_step_view, stepListLayout, false);
            TextView stepNumberTextView = (TextView) view.findViewById(R.id.txt_step_number);
            View verticalView = view.findViewById(R.id.vertical_view);
            TextView stepTitle = (TextView) view.findViewById(R.id.txt_step_title);
            TextView stepTextView = (TextView) view.findViewById(R.id.txt_step_desc);
            ImageView stepImage = (ImageView) view.findViewById(R.id.img_step_logo);
            // i + 1 is added before the string is appended, so index 0 shows "1", not "01".
            stepNumberTextView.setText(i + 1 + "");
            stepTitle.setText(stepItem.stepTitle);
            stepTextView.setText(stepItem.stepDescription);
            if (stepItem.stepTitle.isEmpty()) {
                stepTitle.setVisibility(View.GONE);
            } else {
                stepTitle.setVisibility(View.VISIBLE);
            }
            // Only the last step hides its connector line, and only the last step hides an empty
            // description; earlier steps show the description view even when it is empty.
            if (i + 1 == steps.size()) {
                verticalView.setVisibility(View.GONE);
                if (stepItem.stepDescription.isEmpty()) {
                    stepTextView.setVisibility(View.GONE);
                } else {
                    stepTextView.setVisibility(View.VISIBLE);
                }
            } else {
                verticalView.setVisibility(View.VISIBLE);
            }

            stepListLayout.addView(view);
        }
    }

    /**
     * Null until onViewCreated creates it.
     */
    public ImageFetcher getImageFetcher() {
        return imageFetcher;
    }

    public boolean isInfoShown() {
        return infoShown;
    }

    /**
     * For this Fragment class, onViewCreated runs before this method, so the pager and steps
     * already exist here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(IS_INFO_SHOWN)) showInfo();
            currentPosition = savedInstanceState.getInt(CURRENT_POSITION);
            pager.scrollToPosition(currentPosition);
            // onViewCreated has already requested audio for step 0, so this call requests the
            // restored step's audio instead.
            playStep(currentPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.help_center_preview_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onViewCreated having created the fetcher.
        imageFetcher.closeCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with setExitTasksEarly(false) in onResume.
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
        // The device-wide mute lasts only while this screen shows; onResume sets it again.
        if (muted) {
            unmute();
            // unmute() clears the flag, so it is set back here; without this line onResume would
            // not mute the stream again.
            muted = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        imageFetcher.setExitTasksEarly(false);
        if (muted) {
            mute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_INFO_SHOWN, infoShown);
        outState.putInt(CURRENT_POSITION, currentPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pager = (RecyclerViewPager) view.findViewById(R.id.infinite_view_pager);
        blurImage = (ImageView) view.findViewById(R.id.blur_image);
        infoButton = (TextView) view.findViewById(R.id.btn_info);
        backButton = (TextView) view.findViewById(R.id.back_button);
        infoLayout = (ScrollView) view.findViewById(R.id.info_layout);
        audioButton = (TextView) view.findViewById(R.id.btn_audio);
        yesButton = (TextView) view.findViewById(R.id.txt_yes);
        noButton = (TextView) view.findViewById(R.id.txt_no);
        thankYouText = (TextView) view.findViewById(R.id.txt_thankyou_for_feedBack);
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.feedback_layout);
        CardView liveTalkButton = (CardView) view.findViewById(R.id.btn_live_wt);
        LinearLayout stepListLayout = (LinearLayout) view.findViewById(R.id.step_list_layout);
        TextView titleDescText = (TextView) view.findViewById(R.id.txt_desc);
        // A different view from the feedback_layout field. It is placed further down, below the
        // step list or the description depending on whether there are screens.
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.feedbackLayout);
        titleText = (TextView) view.findViewById(R.id.txt_title);
        divider = view.findViewById(R.id.view_divider);
        infoButton.setOnClickListener(infoClickListener);
        audioButton.setOnClickListener(audioClickListener);
        backButton.setOnClickListener(backClickListener);
        yesButton.setOnClickListener(yesClickListener);
        noButton.setOnClickListener(noClickListener);
        liveTalkButton.setOnClickListener(liveTalkClickListener);

        // The arguments must hold "questionId", and may hold "showLiveLT" and a "detailScreen"
        // bitmap used as the background image.
        questionId = getArguments().getString("questionId");
        showLiveTalk = getArguments().getBoolean("showLiveLT");
        Bitmap screenBitmap = getArguments().getParcelable("detailScreen");

        Cache cache = PribevanSDK.getInstance().getDb().getCache();
        question = cache.getQuestion(questionId);

        List<Question.WfScreen> wfScreens = question.wfScreens;
        // Same view states as showInfo, but infoShown stays false, because without screens there
        // is no pager to return to.
        if (wfScreens.size() == 0) {
            pager.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.GONE);
            audioButton.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            pager.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            infoButton.setVisibility(View.VISIBLE);
            audioButton.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.GONE);
        }

        // The description is shown only when it is not null, not the literal text "null", not
        // blank, and, once trimmed, not equal to either empty-paragraph string resource. It is
        // rendered as HTML with HtmlTagHandler handling tags.
        if (question.desc != null && !question.desc.equals("null") && !question.desc.trim().isEmpty() && !question.desc.trim().equals(getResources().getString(R.string.empty_para)) && !question.desc.trim().equals(getResources().getString(R.string.empty_para_with_br))) {
            titleDescText.setText(Html.fromHtml(question.desc.trim(), null, new HtmlTagHandler()));
            titleDescText.setVisibility(View.VISIBLE);
        } else {
            titleDescText.setVisibility(View.GONE);
        }
        titleText.setText(question.name);

        if (question.wfScreens.size() > 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.step_list_layout);
            relativeLayout.setLayoutParams(params);
        } else {
            // -20 dp converted to pixels becomes a negative top margin, pulling the feedback block
            // up toward the description.
            final int dpToPx = UnitUtil.getDpToPx(getActivity(), -20);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dpToPx;
            params.addRule(RelativeLayout.BELOW, R.id.txt_desc);
            relativeLayout.setLayoutParams(params);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int bottomImageWidth;
        // The size given to ImageFetcher is half the longer screen side, so 1080x1920 in either
        // orientation gives 960.
        if (metrics.heightPixels > metrics.widthPixels) {
            bottomImageWidth = metrics.heightPixels / 2;
        } else {
            bottomImageWidth = metrics.widthPixels / 2;
        }
        // Cache parameters named "/unfold" with a memory-size fraction of 0.2, attached to the
        // fetcher through the fragment manager.
        ImageCache.CacheParams assetConfig = new ImageCache.CacheParams(getActivity(), "/unfold");
        assetConfig.setMemCacheSizePercent(0.2f);
        imageFetcher = new ImageFetcher(getActivity(), bottomImageWidth);
        imageFetcher.addImageCache(getFragmentManager(), assetConfig);
        imageFetcher.setImageFadeIn(true);

        // Order matters: the steps must exist before addSteps and setupPager read them, and before
        // playStep requests audio for the first page.
        loadSteps(wfScreens);
        addSteps(stepListLayout);
        setupPager(pager);
        playStep(currentPosition);

        if (screenBitmap != null) {
            blurImage.setImageBitmap(screenBitmap);
        }

        if (!showLiveTalk) {
            liveTalkButton.setVisibility(View.GONE);
        } else {
            // Before KitKat the live button is always hidden. From KitKat on, it appears only when
            // the live-walkthrough preference is on, the question has screens, and every screen
            // has a non-null elements object with at least one element id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                liveTalkButton.setVisibility(View.GONE);
            } else {
                if (cache.getPreferences().enableLiveWF && question.wfScreens != null && question.wfScreens.size() != 0) {
                    List<Screen> screens = new LinkedList<>();
                    screens.clear();
                    for (Question.WfScreen wfScreen : question.wfScreens) {
                        screens.add(wfScreen.screen);
                    }
                    boolean hasAll = true;
                    // The scan stops at the first screen with no element ids, because a single
                    // such screen hides the button.
                    for (Screen screen : screens) {
                        if (screen.elements == null || screen.elements.elementIds.size() == 0) {
                            hasAll = false;
                            break;
                        }
                    }
                    if (!hasAll) {
                        liveTalkButton.setVisibility(View.GONE);
                    } else {
                        liveTalkButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    liveTalkButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setListener(HelpCenterActivity.HelpCenterListener listener) {
        this.listener = listener;
    }

    public void showInfo() {
        pager.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        audioButton.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);
        infoShown = true;
    }

    public void stopMusic() {
        MediaUtil.getInstance().stopMusic();
    }

    /**
     * Parcelable form of a step. Only the four strings are written to the parcel, so a StepItem
     * read back from a parcel has a null stepScreen.
     */
    public static class StepItem implements Parcelable {
        public final String stepId;
        public final String stepTitle;
        public final String stepDescription;
        public final String stepAudioId;
        /**
         * The screen the step's page came from; it is not final and not parcelled.
         */
        public Screen stepScreen;

        public static final Creator<StepItem> CREATOR = new Creator<StepItem>() {
            @Override
            public StepItem createFromParcel(Parcel in) {
                return new StepItem(in);
            }

            @Override
            public StepItem[] newArray(int size) {
                return new StepItem[size];
            }
        };

        public StepItem(String stepId, String stepTitle, String stepDescription, String stepAudioId, Screen stepScreen) {
            this.stepId = stepId;
            this.stepTitle = stepTitle;
            this.stepDescription = stepDescription;
            this.stepAudioId = stepAudioId;
            this.stepScreen = stepScreen;
        }

        /**
         * Reads the strings in the same order writeToParcel writes them; changing one order
         * without the other would mix up the fields.
         */
        protected StepItem(Parcel in) {
            stepId = in.readString();
            stepTitle = in.readString();
            stepDescription = in.readString();
            stepAudioId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(stepId);
            dest.writeString(stepTitle);
            dest.writeString(stepDescription);
            dest.writeString(stepAudioId);
        }
    }
}
