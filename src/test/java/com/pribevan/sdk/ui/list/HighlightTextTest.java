package com.pribevan.sdk.ui.list;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HighlightTextTest {

    private static String marks(HighlightText view) {
        Spanned text = (Spanned) view.getText();
        StringBuilder out = new StringBuilder();
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            out.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append('|');
        }
        return out.toString();
    }

    @Test
    public void marksEveryMatchAndOnlyTheCurrentQuery() {
        HighlightText view = new HighlightText(RuntimeEnvironment.getApplication());
        view.setText("Add an address, then add a card");
        view.setTextHighlightColor("#f1d600");

        view.setTextToHighlight("add");
        view.highlight();
        assertEquals("add|add|", marks(view));

        view.setCaseInsensitive(true);
        view.highlight();
        assertEquals("Add|add|add|", marks(view));
        assertEquals(0xFFF1D600, ((Spanned) view.getText()).getSpans(0, 3, BackgroundColorSpan.class)[0].getBackgroundColor());

        view.setTextToHighlight("card");
        view.highlight();
        assertEquals("card|", marks(view));

        view.setTextToHighlight("");
        view.highlight();
        assertEquals("", marks(view));
        assertEquals("Add an address, then add a card", view.getText().toString());
    }
}
