package com.bradevik.hanchu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the tests read off the app: the activity it starts next and a view's text; and JSON written with '. */
public final class Helpers {

    private Helpers() {
    }

    /** The next activity started, once there is one (a background task may start it). */
    public static Intent next() {
        // An array, because the lambda can only store into an effectively final local.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes what it returns, so each started activity is seen once.
        Wait.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The next activity started, which must be of the given class. */
    public static Intent next(Class<?> expected) {
        Intent intent = next();
        // Compared by class name, so a wrong screen fails with both names shown.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The text of the activity's view of the given id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the view of the given id within the given view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The parser tests' JSON, written with ' where the body has ". */
    public static String q(String json) {
        // Every ' becomes ", so this JSON can't hold a literal apostrophe.
        return json.replace('\'', '"');
    }
}
