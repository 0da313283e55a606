/*
 * Binds each row of the settings layout to an intent built once in onCreate. Seven rows open their
 * own screens (profile settings, addresses, bank accounts, UserSettingsActivity, feedback, rate,
 * spread the word). Five rows open WebViewActivity pages through page().
 */
package com.bradevik.hanchu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.activities.about.Feedback;
import com.bradevik.hanchu.activities.about.Rate;
import com.bradevik.hanchu.activities.about.SpreadTheWord;
import com.bradevik.hanchu.activities.about.WebViewActivity;

/**
 * The settings menu: each row opens one settings or about screen. The pages of WebViewActivity are
 * chosen by putting their flag as the string "true".
 */
public class SettingsListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_list);

        open(R.id.profileSettings, new Intent(this, UserProfileSettingsActivity.class));
        open(R.id.addresses, new Intent(this, ConfirmAddressInSettingActivity.class));
        open(R.id.bankAccounts, new Intent(this, ConfirmBankActivity.class));
        open(R.id.psnAndXbox, new Intent(this, UserSettingsActivity.class));
        open(R.id.feedback, new Intent(this, Feedback.class));
        open(R.id.rate, new Intent(this, Rate.class));
        open(R.id.spreadTheWord, new Intent(this, SpreadTheWord.class));
        open(R.id.about, page("about"));
        open(R.id.terms, page("terms"));
        open(R.id.faqs, page("faqs"));
        open(R.id.privacyPolicy, page("privacyPolicy"));
        open(R.id.refund, page("refund"));
    }

    /**
     * Builds a WebViewActivity intent carrying only the given flag. For example, page("terms")
     * yields an intent whose extra terms is "true" and which has no other page flag.
     */
    private Intent page(String flag) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(flag, "true");
        return intent;
    }

    /**
     * The listener captures the intent built in onCreate, so every tap on the row starts an
     * activity from that same Intent object.
     */
    private void open(int rowId, final Intent intent) {
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }
}
