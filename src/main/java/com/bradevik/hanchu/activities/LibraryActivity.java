/*
 * Shows the user's library as two tabs over LibraryViewPageAdapter, opening on the wishlist tab
 * when asked. A floating button leads to title search.
 */
package com.bradevik.hanchu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.activities.adapters.LibraryViewPageAdapter;
import com.bradevik.hanchu.viewHandlers.tabs.SlidingTabLayout;

/**
 * The user's library: the games listed (MyGamesFragment) and the wishlist (IWantFragment).
 */
public class LibraryActivity extends AppCompatActivity {

    LibraryViewPageAdapter adapter;
    ViewPager viewPager;
    SlidingTabLayout tabs;
    public CharSequence TabTitles[] = {"I Got", "I Want"};
    int Numboftabs = 2;

    RelativeLayout floatingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library);

        adapter = new LibraryViewPageAdapter(getSupportFragmentManager(), TabTitles, Numboftabs);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        // The cart's "I want" button opens the wishlist tab
        Bundle extras = getIntent().getExtras();
        // The match is case-sensitive against "True". A missing extra or any other value leaves
        // the first tab showing.
        if (extras != null && "True".equals(extras.getString("OpensWishlist"))) {
            viewPager.setCurrentItem(1);
        }

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(viewPager);

        floatingButton = (RelativeLayout) findViewById(R.id.floatingButton);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LibraryActivity.this, TitleSearchActivity.class);
                startActivity(intent);
                // This screen is finished when the search opens, so going back from the search
                // does not return here.
                LibraryActivity.this.finish();
            }
        });
    }
}
