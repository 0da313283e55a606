/*
 * Shows the signed-in user's cart from a REST service and lets them remove items, move them to the
 * wishlist, redeem points against the total and go on to address confirmation. onCreate reads the
 * token and user id from shared preferences and starts CartTask. CartTask's completion fills the
 * item count and totals, rebuilds the list adapter and then starts getCheckOutTask, which
 * overwrites the grand total and stores the price strings that the checkout button forwards. The
 * grandTotal TextView is the shared working value: the checkout and redeem handlers both parse it
 * as an int, and redeeming writes the reduced amount back into it and into the GRAND_TOTAL
 * preference.
 */
package com.bradevik.hanchu.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.adapters.LibraryViewPageAdapter;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.core.Constants;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.CartModel;
import com.bradevik.hanchu.models.CheckoutModel;
import com.bradevik.hanchu.models.RedeemModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * isOnline, used to choose between loading and the network-error panel, is called as a member of
 * this class; the activity is also its own pull-to-refresh listener.
 */
public class CartActivity extends Constants implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    String TokenKey, hanchuUserId;
    SharedPreferences sharedpreferences, grandTotalSharedPref;
    ProgressBar progressBar;
    /**
     * Written by CartTask on its background thread and again in onPostExecute; updateRecycler
     * hands this list to a new adapter.
     */
    List<CartModel> cartModels;
    LibraryViewPageAdapter adapter;
    TextView cartItemsTextView, grandTotal, convenienceTotal, buy, redeem;
    RelativeLayout emptyCart, networkError, error;
    /**
     * Row count from the last CartTask result, 0 when the cart was empty or the request failed;
     * checkout is refused while it is 0.
     */
    int count;
    Button checkout, iWant, redeemNow, networkSettings;
    /**
     * The first three are filled by getCheckOutTask and monetizableScore by RedeemTask; all four
     * are sent as extras to ConfirmAddressActivity, so they stay null until those tasks succeed.
     */
    String ItemPrice, ConvenienceFee, TotalItemPrice, monetizableScore;
    List<CheckoutModel> checkoutModel;
    List<RedeemModel> redeemModels;
    Dialog dialog;
    TextView score, monetizableScoreTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.cart);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", MODE_PRIVATE);
        // Falls back to an empty token when none has been stored; requests are still sent with it.
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(CartActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        cartItemsTextView = (TextView) findViewById(R.id.cartItemsTextView);
        grandTotal = (TextView) findViewById(R.id.grandTotal);
        convenienceTotal = (TextView) findViewById(R.id.convenienceTotal);
        emptyCart = (RelativeLayout) findViewById(R.id.emptyCart);
        networkError = (RelativeLayout) findViewById(R.id.networkError);
        error = (RelativeLayout) findViewById(R.id.error);
        buy = (TextView) findViewById(R.id.buy);
        iWant = (Button) findViewById(R.id.iWant);
        networkSettings = (Button) findViewById(R.id.networkSettings);
        redeem = (TextView) findViewById(R.id.redeem);
        checkout = (Button) findViewById(R.id.checkout);

        // The same field is pointed at a second preferences file, so after this line
        // sharedpreferences refers to HANCHU_USER_ID, not the token file.
        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");

        // Holds the grand total as a string; the checkout click and the redeem button both write
        // to it.
        grandTotalSharedPref = getSharedPreferences("GRAND_TOTAL", MODE_PRIVATE);

        // Offline, only the network-error panel stays visible and no request is made; the user has
        // to pull to refresh or use the settings button.
        if (isOnline()) {
            progressBar.setVisibility(View.VISIBLE);
            // The user id goes into the URL path; an empty id yields a path with an empty segment.
            CartData(String.format("https://api.store.example/api/user/%s/cart/", hanchuUserId));
        } else {
            networkError.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            emptyCart.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

        }

        networkSettings.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Opens the system wireless settings so the user can reconnect, then comes back
                // and refreshes.
                Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });

        iWant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CartActivity.this, LibraryActivity.class);
                // The flag is sent as the string "True", not a boolean, so the receiver must
                // compare text.
                intent.putExtra("OpensWishlist", "True");
                startActivity(intent);
                finish();
            }
        });

        checkout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View v) {
                                            // count is 0 before the first load finishes as well as
                                            // for an empty cart, so an early tap also shows this
                                            // dialog.
                                            if (count == 0) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                                                builder.setMessage("Sorry no item in cart")
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                builder.show();
                                            } else {
                                                String mGrandTotal = grandTotal.getText().toString();
                                                // Parsed from the displayed text, so any redeemed
                                                // points are already deducted: a total of 500 with
                                                // 120 points redeemed reads "380" here.
                                                int intGrandTotal = Integer.parseInt(mGrandTotal);
                                                // Totals of 0 or 1 stop here with a toast and
                                                // nothing is stored or started; 2 and above
                                                // continue.
                                                if (intGrandTotal <= 1 ){
                                                    Toast.makeText(CartActivity.this, "You cannot redeem points for this transaction", Toast.LENGTH_LONG).show();
                                                }else {
                                                    SharedPreferences.Editor editor = grandTotalSharedPref.edit();
                                                    editor.putString("GRAND_TOTAL", mGrandTotal);
                                                    editor.apply();
                                                    Intent intent = new Intent(CartActivity.this, ConfirmAddressActivity.class);
                                                    // The total is passed both as an extra and through
                                                    // the GRAND_TOTAL preference written just above.
                                                    intent.putExtra("GrandTotalFromCart", mGrandTotal); //grandTotal
                                                    intent.putExtra("ItemPriceFromCart", ItemPrice); //ItemPrice
                                                    intent.putExtra("ConvenienceFeeFromCart", ConvenienceFee); //ConvenienceFee
                                                    intent.putExtra("TotalItemPriceFromCart", TotalItemPrice);
                                                    // monetizableScore is only set once the redeem
                                                    // dialog has loaded, so a user who never opened it
                                                    // sends "0".
                                                    if (monetizableScore == null) {
                                                        monetizableScore = "0";
                                                    }
                                                    intent.putExtra("MonetizableScoreFromCart", monetizableScore);
                                                    startActivity(intent);
                                                }
                                            }
                                        }

                                    }
        );

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CartActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts before the dialog views are looked up, but
                // RedeemTask.onPostExecute runs later on the main thread, after this handler has
                // assigned score and monetizableScoreTextView.
                RedeemPoints(String.format("https://api.store.example/api/user/%s/monetizedscore/", hanchuUserId));
                dialog = new Dialog(CartActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.redeem_points);
                score = (TextView) dialog.findViewById(R.id.score);
                redeemNow = (Button) dialog.findViewById(R.id.redeemNow);
                monetizableScoreTextView = (TextView) dialog.findViewById(R.id.monetizableScoreTextView);
                redeemNow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Example: grand total "500" and score "120" give 380, which is shown and
                        // stored as "380".
                        int mGrandTotal = Integer.parseInt(grandTotal.getText().toString());
                        int mScore = Integer.parseInt(score.getText().toString());
                        int finalAmount = mGrandTotal - mScore;
                        grandTotal.setText(String.valueOf(finalAmount));
                        SharedPreferences.Editor editor = grandTotalSharedPref.edit();
                        editor.putString("GRAND_TOTAL", String.valueOf(finalAmount));
                        editor.apply();
                        // Nothing in this class makes the redeem link clickable again, so points
                        // can be deducted once per activity instance.
                        redeem.setClickable(false);
                        redeem.setTextColor(ContextCompat.getColor(v.getContext(), R.color.LightGrey));
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * A new layout manager and adapter are made on each call over the current cartModels field; a
     * null list shows zero rows.
     */
    protected void updateRecycler() {

        layoutManager = new LinearLayoutManager(CartActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        CartAdapter adapter = new CartAdapter(cartModels);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Builds an authenticated GET for the cart; CartTask sends it in the background and updates
     * the screen.
     */
    public void CartData(String uri) {
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);
        p.setToken(TokenKey);

        CartTask task = new CartTask();
        task.execute(p);
    }

    /**
     * Fetches point balances for the redeem dialog; it needs the dialog views to exist before
     * RedeemTask finishes.
     */
    public void RedeemPoints(String uri) {
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);
        p.setToken(TokenKey);

        RedeemTask task = new RedeemTask();
        task.execute(p);
    }

    @Override
    public void onRefresh() {
        // The spinner is cleared by CartTask.onPostExecute on the online path, or by the else
        // branch below.
        swipeRefreshLayout.setRefreshing(true);

        if (isOnline()) {
            recyclerView.setVisibility(View.VISIBLE);
            networkError.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            emptyCart.setVisibility(View.GONE);
            // The list is made visible here so a refresh after an offline start shows rows again.
            CartData(String.format("https://api.store.example/api/user/%s/cart/", hanchuUserId));
        } else {
            networkError.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            emptyCart.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // No task runs on this path, so the spinner has to be stopped here.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and closes the cart instead of returning to whatever
        // screen came before.
        Intent intent = new Intent(CartActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * POST with no body; the game id is expected to be in the URI.
     */
    public void addWishList(String uri) {
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(uri);
        p.setToken(TokenKey);

        addWishListTask task = new addWishListTask();
        task.execute(p);
    }

    /**
     * DELETE on the cart entry URI; deleteCartTask reloads the cart once the call returns.
     */
    public void deleteCart(String uri) {
        RequestPackage p = new RequestPackage();
        p.setMethod("DELETE");
        p.setUri(uri);
        p.setToken(TokenKey);

        deleteCartTask task = new deleteCartTask();
        task.execute(p);
    }

    /**
     * Called only after a non-empty cart load; its task replaces the grand total with the checkout
     * figures.
     */
    public void getCheckOut(String uri) {
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);
        p.setToken(TokenKey);

        getCheckOutTask task = new getCheckOutTask();
        task.execute(p);
    }

    /**
     * Public inner task, so it reads and writes the activity's fields and views directly.
     */
    public class CartTask extends AsyncTask<RequestPackage, String, List<CartModel>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<CartModel> doInBackground(RequestPackage... params) {
            // A null response leaves cartModels unchanged, so the earlier list (or null on the
            // first load) is returned.
            String content = HttpManagerHandler.getData(params[0]);
            if (content != null)
                cartModels = JsonParser.parseCart(content);
            return cartModels;
        }

        @Override
        protected void onPostExecute(List<CartModel> result) {
            swipeRefreshLayout.setRefreshing(false);

            // The field is set again on the main thread so updateRecycler sees the same list.
            cartModels = result;
            progressBar.setVisibility(View.INVISIBLE);
            if (result != null && !result.isEmpty()) {
                emptyCart.setVisibility(View.GONE);
                count = cartModels.size();
                String stringCount = String.valueOf(count);
                cartItemsTextView.setText(stringCount + " Item(s)");
                int fees = 0;
                // Fees are summed over every row: fees of 10, 15 and 0 show "25".
                for (CartModel model : result) fees += model.getConvenienceFee();
                // The grand total is taken from the first row only, as the service repeats it on
                // each cart row.
                grandTotal.setText(String.valueOf(result.get(0).getGrandTotal()));
                convenienceTotal.setText(String.valueOf(fees));
                updateRecycler();
                // Runs only for a non-empty cart, so an empty cart never starts the checkout
                // request.
                getCheckOut(String.format("https://api.store.example/api/user/%s/checkout/", hanchuUserId));
            } else {
                emptyCart.setVisibility(View.VISIBLE);
                count = 0;
                String stringCount = String.valueOf(count);
                cartItemsTextView.setText(stringCount + " Item(s)");
                grandTotal.setText("0");
                convenienceTotal.setText("0");
                // Clears any old rows; the adapter copes with a null list through getItemCount.
                updateRecycler();
            }

        }
    }

    /**
     * Fills the redeem dialog, which the redeem click has already created.
     */
    public class RedeemTask extends AsyncTask<RequestPackage, String, List<RedeemModel>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<RedeemModel> doInBackground(RequestPackage... params) {
            String content = HttpManagerHandler.getData(params[0]);
            // As in CartTask, a null response returns whatever list an earlier call left in the
            // field.
            if (content != null)
                redeemModels = JsonParser.parseRedeem(content);
            return redeemModels;
        }

        @Override
        protected void onPostExecute(List<RedeemModel> result) {
            if (result != null) {

                // Only the first element is read; the displayed score is what redeemNow later
                // subtracts from the grand total.
                score.setText(result.get(0).getMonetizedScore());
                monetizableScore = result.get(0).getMonetizableScore();
                monetizableScoreTextView.setText("You can monetize " + result.get(0).getMonetizableScore() + " Gamebox points");
            } else {
                // On failure the dialog is closed, so redeemNow cannot act on an unfilled score.
                Toast.makeText(CartActivity.this, "Something went wrong, Please try again", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }
    }

    /**
     * Runs after a non-empty cart load and supplies the figures the checkout button forwards.
     */
    public class getCheckOutTask extends AsyncTask<RequestPackage, String, List<CheckoutModel>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<CheckoutModel> doInBackground(RequestPackage... params) {
            String content = HttpManagerHandler.getData(params[0]);
            if (content != null)
                checkoutModel = JsonParser.parseCheckout(content);
            return checkoutModel;
        }

        @Override
        protected void onPostExecute(List<CheckoutModel> result) {
            // Stored even when null, so ItemPrice and the other strings keep their previous values
            // on failure.
            checkoutModel = result;
            if (result != null) {
                int fees = 0, itemPrices = 0, totalItemPrices = 0;
                // Sums per-row values: item prices 300 and 200 give ItemPrice "500".
                for (CheckoutModel model : result) {
                    fees += model.getConvenienceFee();
                    itemPrices += model.getItemPrice();
                    totalItemPrices += model.getTotalItemPrice();
                }
                // Replaces the total CartTask showed, so checkout and redeem work from the
                // checkout figure.
                grandTotal.setText(String.valueOf(result.get(0).getGrandTotal()));
                ItemPrice = String.valueOf(itemPrices);
                ConvenienceFee = String.valueOf(fees);
                TotalItemPrice = String.valueOf(totalItemPrices);
            }
        }
    }

    /**
     * The response is ignored; the progress bar shown here is hidden when the delete that the
     * wishlist click also sends finishes.
     */
    private class addWishListTask extends AsyncTask<RequestPackage, String, String> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(RequestPackage... params) {
            return HttpManagerHandler.getData(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Whatever the response, completion hides the bar and reloads the cart, so the list and totals
     * show the deletion.
     */
    private class deleteCartTask extends AsyncTask<RequestPackage, String, String> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(RequestPackage... params) {
            return HttpManagerHandler.getData(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.INVISIBLE);
            CartData(String.format("https://api.store.example/api/user/%s/cart/", hanchuUserId));
        }
    }

    /**
     * Binds cart rows; the adapter is itself the click listener for whole rows and opens the game
     * profile.
     */
    public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> implements View.OnClickListener {
        private List<CartModel> cartModels;
        /**
         * The image loader comes from the application-wide singleton, so image caching is shared
         * with other screens.
         */
        private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

        public CartAdapter(List<CartModel> cartModels) {
            this.cartModels = cartModels;
        }

        @Override
        public CartActivity.CartAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.cart_recycler_view, viewGroup, false);

            CartActivity.CartAdapter.ViewHolder viewHolder =
                    new CartActivity.CartAdapter.ViewHolder(view);
            // One listener instance serves every row; onClick reads the row's own views to know
            // which game was tapped.
            view.setOnClickListener(this);


            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CartActivity.CartAdapter.ViewHolder viewHolder, final int i) {
            // The model is captured as final so the click handlers below act on this row's item,
            // not the current position.
            final CartModel model = cartModels.get(i);
            viewHolder.gameTitle.setText(model.getName());
            viewHolder.gameId.setText(model.getGameId());
            viewHolder.platform.setText(model.getPlatform());
            viewHolder.price.setText(String.valueOf(model.getPrice()));
            viewHolder.id.setText(model.getId());
            viewHolder.gameImage.setImageUrl(model.getCoverImage(), imageLoader);

            // Setting error image
            viewHolder.gameImage.setErrorImageResId(R.drawable.menu_hanchu);

            viewHolder.deleteCart.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setMessage("Are you sure?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String cartId = model.getId();
                                    // The cart entry id is appended after the trailing slash of
                                    // the cart URL.
                                    deleteCart(String.format("https://api.store.example/api/user/%s/cart/", hanchuUserId) + cartId);
                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                }
            });

            viewHolder.wishlistItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String cartId = model.getId();
                    String gameId = model.getGameId();
                    // Moving to the wishlist sends two separate requests, an add and then a
                    // delete; the cart is reloaded when the delete returns.
                    addWishList(String.format("https://api.store.example/api/user/%s/wishlist/", hanchuUserId) + gameId);
                    deleteCart(String.format("https://api.store.example/api/user/%s/cart/", hanchuUserId) + cartId);
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("af_content_id", gameId);
                    // Reports the wishlist add to AppsFlyer with the game id as content id.
                    AppsFlyerLib.trackEvent(getApplicationContext(), "af_add_to_wishlist", eventValue);
                }
            });


        }


        @Override
        public int getItemCount() {
            // A null list counts as empty, which the empty-cart branch of CartTask relies on.
            return (null != cartModels ? cartModels.size() : 0);
        }

        @Override
        public void onClick(View v) {

            // The title and id come from the row's TextViews rather than from the model list.
            ViewGroup view = (ViewGroup) v;
            TextView gameTitle = (TextView) view.findViewById(R.id.gameTitle);
            TextView gameId = (TextView) view.findViewById(R.id.gameId);

            Intent intent = new Intent(v.getContext(), ViewGameProfileActivity.class); //Switch Context
            // Extras are the CharSequence values of the TextViews, not converted to String.
            intent.putExtra("GameTitleFromAdapter", gameTitle.getText());
            intent.putExtra("GameIdFromAdapter", gameId.getText());
            v.getContext().startActivity(intent);

        }

        /**
         * Caches the row's views; the id TextView holds the cart entry id, which is distinct from
         * the game id.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            public TextView gameTitle, gameId, platform, price, id;
            public NetworkImageView gameImage;
            public Button deleteCart, wishlistItem;


            public ViewHolder(View itemView) {
                super(itemView);
                gameTitle = (TextView) itemView.findViewById(R.id.gameTitle);
                gameId = (TextView) itemView.findViewById(R.id.gameId);
                platform = (TextView) itemView.findViewById(R.id.platform);
                price = (TextView) itemView.findViewById(R.id.price);
                gameImage = (NetworkImageView) itemView.findViewById(R.id.gameImage);
                id = (TextView) itemView.findViewById(R.id.id);
                deleteCart = (Button) itemView.findViewById(R.id.deleteCart);
                wishlistItem = (Button) itemView.findViewById(R.id.wishlistItem);
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to AppsFlyer so it can track sessions; onPause does the same
        // for pauses.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

}
