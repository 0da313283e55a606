package com.pribevan.sdk.recycler;

import android.content.Context;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that settles on one item at a time, like a pager, and reports each page change.
 */
public class RecyclerViewPager extends RecyclerView {

    private final List<OnPageChangedListener> pageChangedListeners = new ArrayList<>();
    private SnapHelper snapHelper;
    private int currentPosition = 0;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A snap helper must exist from the start, because onScrollStateChanged calls it
        // unchecked.
        setSinglePageFling(false);
    }

    /**
     * With true a fling moves one page at most; with false it may pass several before settling.
     */
    public void setSinglePageFling(boolean singlePageFling) {
        if (snapHelper != null) {
            // The old helper is detached first. Attaching a second one while a fling listener is
            // set throws IllegalStateException.
            snapHelper.attachToRecyclerView(null);
        }
        snapHelper = singlePageFling ? new PagerSnapHelper() : new LinearSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListeners.add(listener);
    }

    /**
     * A jump made by code: the new page is taken as current without a report.
     */
    @Override
    public void scrollToPosition(int position) {
        // Set before scrolling, so a later settle on this same page is not reported as a change.
        currentPosition = position;
        super.scrollToPosition(position);
    }

    /**
     * Once scrolling stops, the page nearest the centre is the current one; a change is reported.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Pages are read only once the list has settled. Without a layout manager there is nothing
        // to measure.
        if (state != SCROLL_STATE_IDLE || getLayoutManager() == null) {
            return;
        }
        View page = snapHelper.findSnapView(getLayoutManager());
        // Null when no child is laid out, e.g. with an empty adapter.
        if (page == null) {
            return;
        }
        int position = getChildAdapterPosition(page);
        // NO_POSITION when the view's item is gone or adapter changes are pending. Such a settle
        // is not reported.
        if (position != NO_POSITION && position != currentPosition) {
            int oldPosition = currentPosition;
            currentPosition = position;
            // Iterates over a copy, so a listener may add listeners while being told.
            for (OnPageChangedListener listener : new ArrayList<>(pageChangedListeners)) {
                listener.OnPageChanged(oldPosition, position);
            }
        }
    }

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }
}
