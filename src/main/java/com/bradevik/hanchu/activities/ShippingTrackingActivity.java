/*
 * Shows the tracking history of one booking. The booking id and a progress value come from intent
 * extras or saved state. The progress value drives a three-second ring animation, and the id is
 * appended to the bookings endpoint for a GET run on a background task. The task parses the JSON
 * reply into ParcelledTrackingModel events, which fill the RecyclerView and the three event text
 * views, or bring up the no-tracking panel when there are none. The refresh button repeats the
 * request and the animation, and the contact button hands the booking id to the feedback screen.
 */
package com.bradevik.hanchu.activities;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.about.Feedback;
import com.bradevik.hanchu.activities.adapters.ParcelledTrackingAdapter;
import com.bradevik.hanchu.handlers.ParcelledHttpManagerHandler;
import com.bradevik.hanchu.models.ParcelledTrackingModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.List;

public class ShippingTrackingActivity extends AppCompatActivity{
    ProgressDialog progress;
    ScrollView mainLayout;
    ImageButton refreshIcon;
    Button contactUs;
    TextView message;
    TextView city;
    TextView timestamp;
    TextView statusText;
    RelativeLayout noTrackingInfo;
    RelativeLayout shipmentText;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    String BookingIdFromPurchases;
    String ProgressValueFromPurchases;
    ProgressBar progressBar;
    ObjectAnimator animation;
    /**
     * Written by both doInBackground and onPostExecute, and read by updateRecycler. It holds the
     * last parsed event list, which a later fetch that returns nothing falls back to.
     */
    List<ParcelledTrackingModel> parcelledTrackingModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shippment_new_layout);

        message = (TextView) findViewById(R.id.message);
        city = (TextView) findViewById(R.id.city);
        timestamp = (TextView) findViewById(R.id.timestamp);
        statusText = (TextView) findViewById(R.id.statusText);
        shipmentText = (RelativeLayout) findViewById(R.id.shipmentText);
        noTrackingInfo = (RelativeLayout) findViewById(R.id.noTrackingInfo);
        mainLayout = (ScrollView) findViewById(R.id.mainLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshIcon = (ImageButton) findViewById(R.id.refreshIcon);
        contactUs = (Button) findViewById(R.id.contactUs);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A fresh launch reads the intent extras, while a recreated screen reads what
        // onSaveInstanceState stored. Either field stays null when its source lacks it.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                BookingIdFromPurchases= null;
                ProgressValueFromPurchases= null;
            } else {
                BookingIdFromPurchases= extras.getString("BookingIdFromPurchases");
                ProgressValueFromPurchases=extras.getString("ProgressValueFromPurchases");
            }
        } else {
            BookingIdFromPurchases= (String) savedInstanceState.getSerializable("BookingIdFromPurchases");
            ProgressValueFromPurchases=(String) savedInstanceState.getSerializable("ProgressValueFromPurchases");
        }

        // The string is used as a number for the bar: for "66" the ring animates from 1 up to 66.
        // Text that is not a decimal integer makes parseInt throw NumberFormatException, ending
        // onCreate at this point.
        if (ProgressValueFromPurchases != null) {
            if (ProgressValueFromPurchases.equals("96")) {
                progressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.progress_circle_red));
            } else if (ProgressValueFromPurchases.equals("66")) {
                progressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.progress_circle_red));
            }

            animation = ObjectAnimator.ofInt(progressBar, "progress", 1, Integer.parseInt(ProgressValueFromPurchases));
            animation.setDuration(3000);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        }
        // When no booking id was found, string concatenation puts the text null at the end of the
        // URL.
        parcelledTracking("https://parcelled.in/api/v1/bookings/" + BookingIdFromPurchases);

        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new task and restarts the ring from 1, so the bar animates
                // again even when the data has not changed.
                parcelledTracking("https://parcelled.in/api/v1/bookings/" + BookingIdFromPurchases);
                if (ProgressValueFromPurchases != null) {
                    animation = ObjectAnimator.ofInt(progressBar, "progress", 1, Integer.parseInt(ProgressValueFromPurchases));
                    animation.setDuration(3000);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                }
            }
        });

        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent feedback = new Intent(ShippingTrackingActivity.this, Feedback.class);
                // The id is passed under the key BookingIdFromShipping. The finish call removes
                // this screen from the back stack, so leaving the feedback screen does not return
                // here.
                feedback.putExtra("BookingIdFromShipping", BookingIdFromPurchases);
                startActivity(feedback);
                finish();
            }
        });

    }

    /**
     * Keeps the booking id and progress for the recreated screen, which reads them back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("BookingIdFromPurchases", BookingIdFromPurchases);
        outState.putString("ProgressValueFromPurchases", ProgressValueFromPurchases);
    }

    /**
     * Only builds the request on the UI thread. The network call and the parsing happen in
     * parcelledTask, whose result comes back to onPostExecute on the UI thread.
     */
    public void parcelledTracking(String url) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(url);
        parcelledTask parcelledTask = new parcelledTask();
        parcelledTask.execute(requestPackage);

    }

    public class parcelledTask extends AsyncTask<RequestPackage, String, List<ParcelledTrackingModel>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<ParcelledTrackingModel> doInBackground(RequestPackage... params) {
            // A null reply skips parsing, so the list returned is whatever the field held from the
            // previous run, or null on the first run.
            String content = ParcelledHttpManagerHandler.getData(params[0]);
            if (content != null) {
                parcelledTrackingModels = JsonParser.parseParcelledTracking(content);
            }
            return parcelledTrackingModels;
        }

        @Override
        protected void onPostExecute(List<ParcelledTrackingModel> result) {
            parcelledTrackingModels = result;
            // A null result and an empty list both show the no-tracking panel and hide the
            // shipment text; events bring the shipment text back, as after a later refresh.
            if (result != null) {
                updateRecycler();
                if (parcelledTrackingModels.size() == 0) {
                    noTrackingInfo.setVisibility(View.VISIBLE);
                    shipmentText.setVisibility(View.GONE);
                } else {
                    noTrackingInfo.setVisibility(View.GONE);
                    shipmentText.setVisibility(View.VISIBLE);
                    // Each pass overwrites the same three views, so after the loop they show the
                    // last event in the list. With events a, b and c, only c's message, city and
                    // timestamp remain.
                    for (int i = 0; i < parcelledTrackingModels.size(); i++) {
                        message.setText(result.get(i).getMessage());
                        city.setText(result.get(i).getCity());
                        timestamp.setText(result.get(i).getTimestamp());
                    }
                }
            } else {
                noTrackingInfo.setVisibility(View.VISIBLE);
                shipmentText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the layout manager and adapter on every call. It reads the list's size, so it must
     * only be called while parcelledTrackingModels is non-null, as onPostExecute ensures.
     */
    protected void updateRecycler() {
        layoutManager = new LinearLayoutManager(ShippingTrackingActivity.this);
        recyclerView.setLayoutManager(layoutManager);

        ParcelledTrackingAdapter adapter = new ParcelledTrackingAdapter(parcelledTrackingModels);
        recyclerView.setAdapter(adapter);
        // The list gets a fixed 180 pixels per event: three events give a height of 540, and an
        // empty list collapses it to 0.
        recyclerView.getLayoutParams().height = (parcelledTrackingModels.size()) * 180;
    }

}
