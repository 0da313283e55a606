/*
 * Shows a two-entry menu. Each entry opens the PSN or the Xbox screen and finishes this one, so
 * Back from that screen does not return here.
 */
package com.bradevik.hanchu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.bradevik.hanchu.R;

public class UserSettingsActivity extends AppCompatActivity {
    LinearLayout psn, xbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_more_list);

        psn = (LinearLayout) findViewById(R.id.psn);
        xbox = (LinearLayout) findViewById(R.id.xbox);


        psn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this menu from the back stack once the chosen screen has been
                // started.
                Intent Main = new Intent(UserSettingsActivity.this, PSNActivity.class);
                startActivity(Main);
                finish();

            }
        });


        xbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Main = new Intent(UserSettingsActivity.this, XboxActivity.class);
                startActivity(Main);
                finish();

            }
        });


    }
}
