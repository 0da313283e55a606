/*
 * Shows a two-page swiper of purchases and sales with a sliding tab strip above it, plus a bottom
 * row of buttons that each open another screen and close this one. onCreate builds the pager
 * adapter, attaches it to the ViewPager, and only then hands that pager to the tab strip. The
 * nested adapter creates the fragment for each page on demand and takes page titles from the
 * activity's TabTitles array. Back and every navigation button finish this activity, and resume
 * and pause are reported to the AppsFlyer library.
 */
package com.bradevik.hanchu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.activities.fragments.PurchasesFragment;
import com.bradevik.hanchu.activities.fragments.SalesFragment;
import com.bradevik.hanchu.viewHandlers.tabs.SlidingTabLayout;

public class PurchasesAndSalesActivity extends AppCompatActivity {

    ViewPageAdapter adapter;
    Toolbar toolbar;
    ViewPager viewPager;
    SlidingTabLayout tabs;
    /**
     * Page titles indexed by pager position, 0 for purchases and 1 for sales; getPageTitle reads
     * this array directly, so it needs at least as many entries as the page count.
     */
    public CharSequence TabTitles[] = {"Purchases", "Sales"};
    /**
     * Page count handed to the adapter; it must stay within the positions getItem handles, which
     * are only 0 and 1.
     */
    int Numboftabs = 2;

    ImageButton home, notification, library, cart, userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchases_and_sales);

        adapter = new ViewPageAdapter(getSupportFragmentManager(), TabTitles, Numboftabs);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle("Purchases And Sales");
        setSupportActionBar(toolbar);

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setCustomTabView(R.layout.custom_tab, R.id.tabtext);
        tabs.setDistributeEvenly(true);
        // Runs after the pager got its adapter above, so the tab strip is bound to a pager that
        // already has its pages and titles.
        tabs.setViewPager(viewPager);

        home = (ImageButton) findViewById(R.id.home);
        notification = (ImageButton) findViewById(R.id.notification);
        library = (ImageButton) findViewById(R.id.library);
        cart = (ImageButton) findViewById(R.id.cart);
        userProfile = (ImageButton) findViewById(R.id.userProfile);

        // Each bottom button starts its target screen and then finishes this one, so back from the
        // new screen does not return here.
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchasesAndSalesActivity.this, AlertsActivity.class);
                startActivity(intent);
                PurchasesAndSalesActivity.this.finish();
            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchasesAndSalesActivity.this, MainActivity.class);
                startActivity(intent);
                PurchasesAndSalesActivity.this.finish();
            }
        });
        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchasesAndSalesActivity.this, LibraryActivity.class);
                startActivity(intent);
                PurchasesAndSalesActivity.this.finish();
            }
        });
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchasesAndSalesActivity.this, CartActivity.class);
                startActivity(intent);
                PurchasesAndSalesActivity.this.finish();
            }
        });
        userProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchasesAndSalesActivity.this, UserProfileActivity.class);
                startActivity(intent);
                PurchasesAndSalesActivity.this.finish();
            }
        });

    }

    /**
     * Back always leads to the user profile screen rather than the previous screen, and this
     * activity is finished.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, UserProfileActivity.class);
        startActivity(intent);
        PurchasesAndSalesActivity.this.finish();
    }

    /**
     * As a state pager adapter, it may destroy the fragments of pages out of view and later
     * rebuild them by calling getItem again, so getItem returns a new fragment each time.
     */
    class ViewPageAdapter extends FragmentStatePagerAdapter {

        int NumbOfTabs;

        public ViewPageAdapter(FragmentManager fm, CharSequence mTabTitles[],
                               int mNumbOfTabs) {
            super(fm);

            this.NumbOfTabs = mNumbOfTabs;

        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new PurchasesFragment();
                case 1:
                    return new SalesFragment();


            }
            // Reached only for a position other than 0 or 1, which the count of 2 keeps the pager
            // from requesting.
            return null;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TabTitles[position];
        }

        @Override
        public int getCount() {
            return NumbOfTabs;
        }
    }

    /**
     * Paired with onPause below, telling the AppsFlyer library when this screen enters and leaves
     * the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        AppsFlyerLib.onActivityPause(this);
    }
}
