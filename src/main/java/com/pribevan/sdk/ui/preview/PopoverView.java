/*
 * Shows the title, description and optional step counter inside the spotlight bubble. Style 0
 * inflates a layout with a step field, and any other style inflates one without it. The inset
 * field holds the highlighted target rectangle in this view's parent coordinates, which
 * SpotlightLayout reads to place the card and cut the spotlight hole.
 */
package com.pribevan.sdk.ui.preview;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribevan.sdk.R;

public class PopoverView extends FrameLayout {
    private TextView descView;
    private TextView titleView;
    private TextView stepView;
    /**
     * Package-private so SpotlightLayout can read it directly; it stays null until setInset is
     * called.
     */
    Rect inset;

    public PopoverView(Context context) {
        this(context, 0);
    }

    public PopoverView(Context context, int style) {
        super(context);
        setWillNotDraw(false);

        ViewGroup content;
        // stepView is only looked up for style 0 and stays null otherwise, so setStep needs style
        // 0.
        if (style == 0) {
            content = (ViewGroup) inflate(context, R.layout.popover_static, null);
            stepView = (TextView) content.findViewById(R.id.step);
        } else
            content = (ViewGroup) inflate(context, R.layout.popover, null);

        descView = (TextView) content.findViewById(R.id.txtDesc);
        titleView = (TextView) content.findViewById(R.id.txtTitle);
        addView(content);
    }

    public TextView getTxtDesc() {
        return descView;
    }

    public TextView getTxtTitle() {
        return titleView;
    }

    public void setDesc(String text) {
        // GONE removes the empty description from layout so the card shrinks; a null text throws
        // here.
        if (text.isEmpty()) {
            descView.setVisibility(GONE);
        } else {
            descView.setVisibility(VISIBLE);
            descView.setText(text);
        }
    }

    public void setInset(Rect inset) {
        this.inset = inset;
    }

    public void setStep(String s) {
        stepView.setText(s);
    }

    public void setTitle(String s) {
        titleView.setText(s);
    }
}
