/*
 * Shows one purchase's details, passed in as intent extras, and fetches that booking's shipment
 * status to derive a tracking progress value. onCreate binds the views and bottom navigation
 * buttons, takes the twelve purchase strings from the intent on first launch or from the saved
 * state on recreation, fills the views, and then calls parcelledStatus, whose AsyncTask downloads
 * and parses the booking's status list off the main thread. When the task finishes, the first
 * status in that list sets progressValue, which the shipment-tracking row and button forward with
 * the booking id to the tracking screen. Tapping the purchase row opens the game's profile.
 */
package com.bradevik.hanchu.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.handlers.ParcelledHttpManagerHandler;
import com.bradevik.hanchu.models.ParcelledStatusModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.List;

public class PurchasesDetailsActivity extends AppCompatActivity {

    Toolbar toolbar;

    ImageButton home, notification, library, cart, userProfile, purchasesButton;

    RelativeLayout purchasesLayout;

    LinearLayout shipmentTracking;

    private SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;

    public TextView bookingId, fullAddress, city, country, gameTitle, platform, price, date, txnId, status, id, seller;
    public RatingBar gameRating;
    public NetworkImageView gameImage;

    /**
     * Set in the task's onPreExecute and dismissed in its onPostExecute and in onDestroy.
     */
    ProgressDialog progress;

    /**
     * Written by the background task with the parsed response, then replaced on the main thread by
     * the result in onPostExecute.
     */
    List<ParcelledStatusModel> parcelledStatusModels;

    /**
     * Obtained when the activity object is constructed, before onCreate, from the image loader of
     * the shared AppControllerActivity instance; it fetches the game image.
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

    /**
     * Purchase fields kept as strings, stored in the intent and in saved state under keys equal to
     * their field names; progressValue stays null until a recognised shipment status arrives.
     */
    String BookingIdFromPurchases, GameIdFromPurchases, FullAddressFromPurchases,
            CityFromPurchases, CountryFromPurchases, GameImageFromPurchases,
            GameTitleFromPurchases, PlatformFromPurchases, DateFromPurchases,
            TxnIdFromPurchases, StatusFromPurchases, PriceFromPurchases, progressValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchases_details);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle("Purchases");
        setSupportActionBar(toolbar);

        home = (ImageButton) findViewById(R.id.home);
        library = (ImageButton) findViewById(R.id.library);
        cart = (ImageButton) findViewById(R.id.cart);
        userProfile = (ImageButton) findViewById(R.id.userProfile);
        notification = (ImageButton) findViewById(R.id.notification);

        purchasesLayout = (RelativeLayout) findViewById(R.id.purchasesLayout);

        purchasesButton = (ImageButton) findViewById(R.id.purchasesButton);

        shipmentTracking = (LinearLayout) findViewById(R.id.shipmentTracking);

        bookingId = (TextView) findViewById(R.id.bookingId);
        fullAddress = (TextView) findViewById(R.id.fullAddress);
        city = (TextView) findViewById(R.id.city);
        country = (TextView) findViewById(R.id.country);
        gameTitle = (TextView) findViewById(R.id.gameTitle);
        platform = (TextView) findViewById(R.id.platform);
        gameImage = (NetworkImageView) findViewById(R.id.gameImage);
        price = (TextView) findViewById(R.id.price);
        date = (TextView) findViewById(R.id.date);
        txnId = (TextView) findViewById(R.id.txnId);
        status = (TextView) findViewById(R.id.status);
        gameRating = (RatingBar) findViewById(R.id.gameRating);
        id = (TextView) findViewById(R.id.id);
        seller = (TextView) findViewById(R.id.seller);

        // Each bottom button opens its screen and finishes this one, so back from there does not
        // return here.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchasesDetailsActivity.this, MainActivity.class);
                startActivity(intent);
                PurchasesDetailsActivity.this.finish();
            }
        });
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchasesDetailsActivity.this, AlertsActivity.class);
                startActivity(intent);
                PurchasesDetailsActivity.this.finish();
            }
        });
        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchasesDetailsActivity.this, LibraryActivity.class);
                startActivity(intent);
                PurchasesDetailsActivity.this.finish();
            }
        });
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchasesDetailsActivity.this, CartActivity.class);
                startActivity(intent);
                PurchasesDetailsActivity.this.finish();
            }
        });
        userProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchasesDetailsActivity.this, UserProfileActivity.class);
                startActivity(intent);
                PurchasesDetailsActivity.this.finish();
            }
        });

        // A null bundle means a fresh launch, so the values come from the launching intent;
        // otherwise the screen is being recreated and reads what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // With no extras every field stays null, and the text views set from them below show
            // empty text.
            if (extras == null) {
                BookingIdFromPurchases = null;
                GameIdFromPurchases = null;
                FullAddressFromPurchases = null;
                CityFromPurchases = null;
                CountryFromPurchases = null;
                GameImageFromPurchases = null;
                GameTitleFromPurchases = null;
                PlatformFromPurchases = null;
                DateFromPurchases = null;
                TxnIdFromPurchases = null;
                StatusFromPurchases = null;
                PriceFromPurchases = null;

            } else {
                BookingIdFromPurchases = extras.getString("BookingIdFromPurchases");
                GameIdFromPurchases = extras.getString("GameIdFromPurchases");
                FullAddressFromPurchases = extras.getString("FullAddressFromPurchases");
                CityFromPurchases = extras.getString("CityFromPurchases");
                CountryFromPurchases = extras.getString("CountryFromPurchases");
                GameImageFromPurchases = extras.getString("GameImageFromPurchases");
                GameTitleFromPurchases = extras.getString("GameTitleFromPurchases");
                PlatformFromPurchases = extras.getString("PlatformFromPurchases");
                DateFromPurchases = extras.getString("DateFromPurchases");
                TxnIdFromPurchases = extras.getString("TxnIdFromPurchases");
                StatusFromPurchases = extras.getString("StatusFromPurchases");
                PriceFromPurchases = extras.getString("PriceFromPurchases");
            }
        } else {
            // Reads the strings put under the same keys by onSaveInstanceState and casts them back
            // to String; a key with no saved value yields null.
            BookingIdFromPurchases = (String) savedInstanceState.getSerializable("BookingIdFromPurchases");
            GameIdFromPurchases = (String) savedInstanceState.getSerializable("GameIdFromPurchases");
            FullAddressFromPurchases = (String) savedInstanceState.getSerializable("FullAddressFromPurchases");
            CityFromPurchases = (String) savedInstanceState.getSerializable("CityFromPurchases");
            CountryFromPurchases = (String) savedInstanceState.getSerializable("CountryFromPurchases");
            GameImageFromPurchases = (String) savedInstanceState.getSerializable("GameImageFromPurchases");
            GameTitleFromPurchases = (String) savedInstanceState.getSerializable("GameTitleFromPurchases");
            PlatformFromPurchases = (String) savedInstanceState.getSerializable("PlatformFromPurchases");
            DateFromPurchases = (String) savedInstanceState.getSerializable("DateFromPurchases");
            TxnIdFromPurchases = (String) savedInstanceState.getSerializable("TxnIdFromPurchases");
            StatusFromPurchases = (String) savedInstanceState.getSerializable("StatusFromPurchases");
            PriceFromPurchases = (String) savedInstanceState.getSerializable("PriceFromPurchases");

        }

        // Loads the game's picture from its URL through the shared Volley image loader.
        gameImage.setImageUrl(GameImageFromPurchases, imageLoader);

        bookingId.setText(BookingIdFromPurchases);
        gameTitle.setText(GameTitleFromPurchases);
        fullAddress.setText(FullAddressFromPurchases);
        city.setText(CityFromPurchases);
        country.setText(CountryFromPurchases);
        platform.setText(PlatformFromPurchases);
        date.setText(DateFromPurchases);
        txnId.setText(TxnIdFromPurchases);
        status.setText(StatusFromPurchases);
        price.setText(PriceFromPurchases);

        purchasesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the title inside the tapped layout itself, so the extra carries the
                // text shown there; the cast holds because the clicked view is the RelativeLayout.
                TextView gameTitle = (TextView) ((ViewGroup) v).findViewById(R.id.gameTitle);
                String GameId = GameIdFromPurchases;

                Intent intent = new Intent(v.getContext(), ViewGameProfileActivity.class);
                intent.putExtra("GameTitleFromAdapter", gameTitle.getText());
                intent.putExtra("GameIdFromAdapter", GameId);
                // Unlike the bottom buttons, this leaves the details screen running, so back
                // returns to it.
                v.getContext().startActivity(intent);
            }
        });

        shipmentTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchasesDetailsActivity.this, ShippingTrackingActivity.class);
                intent.putExtra("BookingIdFromPurchases", BookingIdFromPurchases);
                // progressValue is null here if the status request has not finished yet or
                // returned a status the task does not map.
                intent.putExtra("ProgressValueFromPurchases", progressValue);
                startActivity(intent);
                PurchasesDetailsActivity.this.finish();
            }
        });
        // Same action as the shipment-tracking row, giving a second place to tap.
        purchasesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchasesDetailsActivity.this, ShippingTrackingActivity.class);
                intent.putExtra("BookingIdFromPurchases", BookingIdFromPurchases);
                intent.putExtra("ProgressValueFromPurchases", progressValue);
                startActivity(intent);
                PurchasesDetailsActivity.this.finish();
            }
        });

        // The booking id is appended to the bookings endpoint path; a null id becomes the text
        // null in that path.
        parcelledStatus("https://parcelled.in/api/v1/bookings/" + BookingIdFromPurchases);
    }

    /**
     * Wraps the URI in a GET request package and runs it on a fresh task; an AsyncTask instance
     * can execute only once, so each call creates its own.
     */
    public void parcelledStatus(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);

        parcelledStatusTask task = new parcelledStatusTask();
        task.execute(requestPackage);
    }

    /**
     * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the main
     * thread, which is why only those two touch the dialog.
     */
    public class parcelledStatusTask extends AsyncTask<RequestPackage, String, List<ParcelledStatusModel>> {

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog with an empty title, shown until onPostExecute dismisses it.
            progress = ProgressDialog.show(PurchasesDetailsActivity.this, "", "Loading please wait...", true);
        }

        @Override
        protected List<ParcelledStatusModel> doInBackground(RequestPackage... params) {
            // When content is null, parsing is skipped and the field's current value is returned,
            // which is null on a first run.
            String content = ParcelledHttpManagerHandler.getData(params[0]);
            if (content != null) {
                parcelledStatusModels = JsonParser.parseParcelledStatus(content);
            }
            return parcelledStatusModels;
        }

        @Override
        protected void onPostExecute(List<ParcelledStatusModel> result) {
            progress.dismiss();
            parcelledStatusModels = result;

            // Maps the latest shipment status to a tracking progress percentage
            if (result != null && !result.isEmpty()) {
                // Only the first entry's status is compared, by exact text; for example "In
                // Transit" gives "65" and "Delivery Attempted" gives "96", while a status matching
                // none of these leaves progressValue as it was.
                if (result.get(0).getStatus().equals("Picked Up")) {
                    progressValue = "20";
                } else if (result.get(0).getStatus().equals("Received At Hub")) {
                    progressValue = "35";
                } else if (result.get(0).getStatus().equals("Dispatched From Origin Hub")) {
                    progressValue = "50";
                } else if (result.get(0).getStatus().equals("In Transit")) {
                    progressValue = "65";
                } else if (result.get(0).getStatus().equals("Out For Delivery")) {
                    progressValue = "85";
                } else if (result.get(0).getStatus().equals("Delivered")) {
                    progressValue = "100";
                } else if (result.get(0).getStatus().equals("Delivery Attempted")) {
                    progressValue = "96";
                } else if (result.get(0).getStatus().equals("Returning To Origin")) {
                    progressValue = "66";
                } else if (result.get(0).getStatus().equals("Returned To Origin")) {
                    // A return to origin and an exception both set the progress to "0".
                    progressValue = "0";
                } else if (result.get(0).getStatus().equals("Exception")) {
                    progressValue = "0";
                }
            }
        }
    }

    /**
     * Keeps the purchase's details for the recreated screen, which reads them back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the intent extra names, so onCreate reads both sources by the same names.
        outState.putString("BookingIdFromPurchases", BookingIdFromPurchases);
        outState.putString("GameIdFromPurchases", GameIdFromPurchases);
        outState.putString("FullAddressFromPurchases", FullAddressFromPurchases);
        outState.putString("CityFromPurchases", CityFromPurchases);
        outState.putString("CountryFromPurchases", CountryFromPurchases);
        outState.putString("GameImageFromPurchases", GameImageFromPurchases);
        outState.putString("GameTitleFromPurchases", GameTitleFromPurchases);
        outState.putString("PlatformFromPurchases", PlatformFromPurchases);
        outState.putString("DateFromPurchases", DateFromPurchases);
        outState.putString("TxnIdFromPurchases", TxnIdFromPurchases);
        outState.putString("StatusFromPurchases", StatusFromPurchases);
        outState.putString("PriceFromPurchases", PriceFromPurchases);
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

    /**
     * Closes the status request's dialog with its screen, so its window does not outlive it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progress.dismiss();
    }
}
