package com.pribevan.sdk.html;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Smallest form written with the help library's core (issue 10) so that its callers compile;
 * the help centre's issue owns this class. Leaves tags Html does not know as plain text.
 */
public class HtmlTagHandler implements Html.TagHandler {
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    }
}
