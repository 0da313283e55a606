/*
 * Singleton holding the question chosen for a live walkthrough and a status that
 * WalkthroughManager reads: 2 initially and after a walkthrough ends, 1 once the help center
 * reports it finished. onFinished logs an ENTER event, removes the floating button and registers
 * this object with WalkthroughManager, whose next screen entry shows the steps; onRetry logs an
 * EXIT event.
 */
package com.pribevan.sdk;

import android.content.Context;

import com.pribevan.sdk.models.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveWalkthrough implements HelpCenterActivity.HelpCenterListener {

    private static final LiveWalkthrough INSTANCE = new LiveWalkthrough();
    public Question question;
    private Context context;
    private int status = 2;
    public List<Question.WfScreen> steps;

    private LiveWalkthrough() {
        status = 2;
        steps = new ArrayList<Question.WfScreen>();
    }

    public static LiveWalkthrough getInstance() {
        return INSTANCE;
    }

    @Override
    public void onFinished() {
        ActivityListener.isInLiveWT = false;

        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("type", "ENTER");
        attributes.put("questionId", question.id);

        PribevanSDK.getInstance().getEventLogger().logEvent(context, attributes, "LIVE_WALK_THRU");

        // WalkthroughManager shows steps on a screen entry only while this is 1.
        status = 1;
        ActivityListener.removeFab();
        WalkthroughManager.getInstance().start(context, this);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Must run before onFinished or onRetry, which read the question's id and this context.
     */
    public void setQuestion(Context context, Question question) {
        this.context = context;
        this.question = question;
        steps = question.wfScreens;
    }

    @Override
    public void onRetry() {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("type", "EXIT");
        attributes.put("questionId", question.id);

        PribevanSDK.getInstance().getEventLogger().logEvent(context, attributes, "LIVE_WALK_THRU");
    }

    public int getStatus() {
        return status;
    }
}
