package com.pribevan.sdk.html;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Lists in question descriptions: ul and ol, with their li items as "• " or "1. " lines. Html.fromHtml
 * hands a tag here only when it has no rule of its own for it (from Android 7 it draws ul and li
 * itself).
 */
public class HtmlTagHandler implements Html.TagHandler {
    /**
     * One entry per open list: -1 for a bulleted list, else the last number given in an ordered one.
     */
    private final Deque<Integer> lists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                // An ordered list starts at 0 so that its first item is numbered 1. A bulleted
                // list is marked with -1.
                lists.push(tag.equalsIgnoreCase("ol") ? 0 : -1);
            } else if (!lists.isEmpty()) {
                // A closing tag with no open list is skipped, because pop on an empty ArrayDeque
                // throws NoSuchElementException.
                lists.pop();
            }
            newLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                newLine(output);
                // An li outside any list also gets a bullet.
                if (lists.isEmpty() || lists.peek() < 0) {
                    output.append("\u2022 ");
                } else {
                    // Pop and push replace the top count, so the third li of an ol shows "3. ".
                    int number = lists.pop() + 1;
                    lists.push(number);
                    output.append(String.valueOf(number)).append(". ");
                }
            } else {
                newLine(output);
            }
        }
    }

    private static void newLine(Editable output) {
        // Output that is empty or already ends in a newline gets no line break, so nested tags
        // don't stack blank lines.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
