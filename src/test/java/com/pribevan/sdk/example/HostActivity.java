/*
 * Builds a two-screen example UI in code inside one activity. Each screen change rebuilds the
 * whole view tree and hands it to setContentView. The home and editor screens share one layout
 * helper. Buttons and the title field get fixed framework ids, so the back handler can find them.
 * The help button opens the help centre through PribevanSDK.
 */
package com.pribevan.sdk.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribevan.sdk.PribevanSDK;

/**
 * The example's host screen, whose views the help cloud's walkthroughs point at by path: a home
 * screen ($button1 adds a game, $button2 opens the help centre) and an editor ($edit, $button3),
 * both in this one activity.
 */
public class HostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No saved state is read, so a recreated activity always opens on home, whichever screen
        // was showing before.
        showHome();
    }

    public void showHome() {
        FrameLayout root = screen("My games");
        root.addView(button(android.R.id.button2, "?", Gravity.BOTTOM | Gravity.LEFT, 60, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HostActivity.this is needed here because plain this would be the anonymous
                // listener, not the activity.
                PribevanSDK.showHelpCenter(HostActivity.this);
            }
        }));
        root.addView(button(android.R.id.button1, "+", Gravity.BOTTOM | Gravity.RIGHT, 60, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditor();
            }
        }));
        // This replaces the previous screen's tree, so views from the editor, including any typed
        // title, are discarded.
        setContentView(root);
    }

    public void showEditor() {
        FrameLayout root = screen("New game");
        EditText title = new EditText(this);
        title.setId(android.R.id.edit);
        title.setHint("Title");
        title.setLayoutParams(place(320, 60, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 80));
        root.addView(title);
        root.addView(button(android.R.id.button3, "Save", Gravity.BOTTOM | Gravity.RIGHT, 120, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHome();
            }
        }));
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        // Only the editor adds a view with the edit id, so its presence tells which screen is
        // showing. On home, the default handling runs.
        if (findViewById(android.R.id.edit) != null) {
            showHome();
        } else {
            super.onBackPressed();
        }
    }

    private FrameLayout screen(String name) {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(0xCF, 0xD8, 0xDC));
        TextView title = new TextView(this);
        title.setText(name);
        title.setTextSize(20);
        title.setTextColor(Color.BLACK);
        title.setLayoutParams(place(320, 48, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 20));
        root.addView(title);
        return root;
    }

    private Button button(int id, String text, int gravity, int widthDp, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        // Every button is 60 dp high with a 40 dp vertical margin. With bottom gravity, the bottom
        // margin lifts it 40 dp off the edge.
        button.setLayoutParams(place(widthDp, 60, gravity, 40));
        return button;
    }

    /** Size, place and vertical margin in dp; 20 dp from the sides. */
    private FrameLayout.LayoutParams place(int widthDp, int heightDp, int gravity, int marginDp) {
        // Values are in dp and are scaled to pixels by the display density, with the fraction
        // truncated. At density 1.5, a width of 320 dp gives 480 px and a margin of 20 dp gives 30
        // px.
        float density = getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (widthDp * density),
                (int) (heightDp * density), gravity);
        params.setMargins((int) (20 * density), (int) (marginDp * density), (int) (20 * density),
                (int) (marginDp * density));
        return params;
    }
}
