/*
 * Shows the cart totals passed in as string extras, lists the user's saved addresses and lets the
 * user mark one as the shipping address. onCreate only fills in the totals and wires up the views.
 * The address list is fetched in onResume, so it loads on first show and again after returning
 * from AddPickupAddressActivity. addressTask fetches and parses the list off the main thread and
 * hands it to a new addressAdapter. The adapter reads and writes the activity's shippingAddressId
 * to mark the chosen row.
 */
package com.bradevik.hanchu.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.core.Constants;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.AddressModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.List;

/**
 * The checkout's address step: shows the cart's totals and the user's saved addresses, and the user
 * picks the one the order ships to. The app names no payment service, so the flow stops here.
 */
public class ConfirmAddressActivity extends Constants {

    /**
     * shippingAddressId starts as null, so no row is highlighted until the user taps one. It
     * survives reloads, so a chosen address stays marked after returning from the add screen as
     * long as its id is still in the list.
     */
    String TokenKey, hanchuUserId, shippingAddressId;
    /**
     * The five cart values arrive as strings and are only inserted into formatted resource
     * strings; no arithmetic is done on them here.
     */
    String GrandTotalFromCart, ItemPriceFromCart, ConvenienceFeeFromCart, TotalItemPriceFromCart, MonetizableScoreFromCart;
    SharedPreferences sharedpreferences;
    TextView grandTotal, itemPrice, convenienceFee, totalItemPrice, monetizableScore;
    ProgressBar editProgressBar;
    RecyclerView recyclerView;
    RelativeLayout addAddressLayout, error, addressError;
    List<AddressModel> addressModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_address);

        // The token and the user id sit in separate preference files, one key each. The user id
        // goes into the address path and the token into the request.
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");
        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");

        Intent intent = getIntent();
        GrandTotalFromCart = intent.getStringExtra("GrandTotalFromCart");
        ItemPriceFromCart = intent.getStringExtra("ItemPriceFromCart");
        ConvenienceFeeFromCart = intent.getStringExtra("ConvenienceFeeFromCart");
        TotalItemPriceFromCart = intent.getStringExtra("TotalItemPriceFromCart");
        MonetizableScoreFromCart = intent.getStringExtra("MonetizableScoreFromCart");

        itemPrice = (TextView) findViewById(R.id.itemPrice);
        convenienceFee = (TextView) findViewById(R.id.convenienceFee);
        totalItemPrice = (TextView) findViewById(R.id.totalItemPrice);
        monetizableScore = (TextView) findViewById(R.id.monetizableScore);
        grandTotal = (TextView) findViewById(R.id.grandTotal);
        // Each value fills its own string resource template. For example, an ItemPriceFromCart of
        // "500" becomes the text of confirm_item_price with 500 filled in.
        itemPrice.setText(getString(R.string.confirm_item_price, ItemPriceFromCart));
        convenienceFee.setText(getString(R.string.confirm_convenience_fee, ConvenienceFeeFromCart));
        totalItemPrice.setText(getString(R.string.confirm_total_item_price, TotalItemPriceFromCart));
        monetizableScore.setText(getString(R.string.confirm_points, MonetizableScoreFromCart));
        grandTotal.setText(getString(R.string.confirm_grand_total, GrandTotalFromCart));

        editProgressBar = (ProgressBar) findViewById(R.id.editProgressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        error = (RelativeLayout) findViewById(R.id.error);
        addressError = (RelativeLayout) findViewById(R.id.addressError);
        addAddressLayout = (RelativeLayout) findViewById(R.id.addAddressLayout);
        // The add screen starts without finish(), so this step stays below it and its onResume
        // reloads the list after the new address is saved.
        addAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfirmAddressActivity.this, AddPickupAddressActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The addresses are loaded on every resume, so one added in AddPickupAddressActivity shows
     * on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        getAddress(String.format("https://api.shop.example/api/user/%s/address/", hanchuUserId));
        // AppsFlyerLib's resume call here is paired with its pause call in onPause.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    public void getAddress(String uri) {
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);
        p.setToken(TokenKey);
        // A new task is created on every call because an AsyncTask can be executed only once.
        addressTask task = new addressTask();
        task.execute(p);
    }

    public class addressTask extends AsyncTask<RequestPackage, String, List<AddressModel>> {

        @Override
        protected void onPreExecute() {
            editProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<AddressModel> doInBackground(RequestPackage... params) {
            String content = HttpManagerHandler.getData(params[0]);
            return content == null ? null : JsonParser.parseAddress(content);
        }

        @Override
        protected void onPostExecute(List<AddressModel> addressModels) {
            editProgressBar.setVisibility(View.INVISIBLE);
            addressModelList = addressModels;
            // As in ConfirmAddressInSettingActivity: null shows the error view, an empty list the
            // no-address view, anything else the list to pick from.
            error.setVisibility(addressModelList == null ? View.VISIBLE : View.GONE);
            addressError.setVisibility(addressModelList != null && addressModelList.isEmpty() ? View.VISIBLE : View.GONE);
            if (addressModelList != null) {
                // Each successful load gets a new adapter. On null the adapter is left unchanged,
                // so rows from an earlier load stay in place under the error view.
                recyclerView.setAdapter(new addressAdapter(addressModelList));
            }
        }
    }

    /**
     * Tapping a row picks that address for the order and marks it with the green border.
     */
    public class addressAdapter extends RecyclerView.Adapter<addressAdapter.ViewHolder> {

        private List<AddressModel> addressModelList;

        public addressAdapter(List<AddressModel> addressModelList) {
            this.addressModelList = addressModelList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.confirm_address_listing, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Declared final so the click listener below captures this position's address.
            final AddressModel addressModel = addressModelList.get(i);
            viewHolder.name.setText(addressModel.getName());
            viewHolder.fullAddress.setText(addressModel.getFullAddress());
            viewHolder.city.setText(addressModel.getCity() + ", " + addressModel.getState() + " " + addressModel.getPinCode());
            viewHolder.phone.setText(addressModel.getPhone());
            // The background is set in both branches because holders are reused: a recycled row
            // that was once the selection must lose its green border. equals with a null
            // shippingAddressId is false, so nothing is marked before the first tap.
            viewHolder.addressInfoLayout.setBackground(addressModel.get_id().equals(shippingAddressId)
                    ? ResourcesCompat.getDrawable(getResources(), R.drawable.borders_green, null) : null);
            viewHolder.addressInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the id and redrawing every row moves the border: the old row rebinds
                    // with no background and the tapped row with the green border.
                    shippingAddressId = addressModel.get_id();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return addressModelList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView name, fullAddress, city, phone;
            public RelativeLayout addressInfoLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.name);
                fullAddress = (TextView) itemView.findViewById(R.id.fullAddress);
                city = (TextView) itemView.findViewById(R.id.city);
                phone = (TextView) itemView.findViewById(R.id.phone);
                addressInfoLayout = (RelativeLayout) itemView.findViewById(R.id.addressInfoLayout);
            }
        }
    }
}
