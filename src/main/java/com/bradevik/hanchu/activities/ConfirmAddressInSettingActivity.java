/*
 * Shows the signed-in user's saved addresses and lets each one be edited or deleted. onCreate
 * reads the token and user id from two preference files, wires the dropdown toggle and the add
 * button, then starts addressTask. addressTask stores the result in addressModelList and picks the
 * failure, empty or list view, building a new adapter when there are rows. A delete asks for
 * confirmation, runs deleteAddressTask, shows the reply and fetches the list again. TokenKey and
 * hanchuUserId must be loaded before any request, because every URL and every request token uses
 * them.
 */
package com.bradevik.hanchu.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.core.Constants;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.AddressModel;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.List;

public class ConfirmAddressInSettingActivity extends Constants {

    /**
     * Both values are read once in onCreate and reused by every GET and DELETE; a missing
     * preference gives an empty string.
     */
    String TokenKey, hanchuUserId;
    ProgressBar editProgressBar;
    /**
     * Kept as a field so deleteAddressTask.onPostExecute can dismiss the dialog that its
     * onPreExecute opened.
     */
    ProgressDialog progress;

    TextView savedAddressCount;
    SharedPreferences sharedpreferences;

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Replaced by each fetch result. Null means the request returned no content, which is a
     * different case from an empty list; updateRecycler reads this field, so it must be assigned
     * first.
     */
    List<AddressModel> addressModelList;
    List<ErrorModel> errorModels;
    RecyclerView.Adapter adapter;

    /**
     * error is shown when the fetch fails and addressError when it returns zero addresses;
     * dropDownLayout is what editAddressLayout toggles.
     */
    RelativeLayout editAddressLayout, addAddressLayout, error, addressError, dropDownLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_address_in_setting);

        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        editProgressBar = (ProgressBar) findViewById(R.id.editProgressBar);
        savedAddressCount = (TextView) findViewById(R.id.savedAddressCount);

        // The token and the user id are stored in two separate preference files, each named after
        // its key, so sharedpreferences is reassigned before the second read.
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        editAddressLayout = (RelativeLayout) findViewById(R.id.editAddressLayout);
        dropDownLayout = (RelativeLayout) findViewById(R.id.dropDownLayout);
        addAddressLayout = (RelativeLayout) findViewById(R.id.addAddressLayout);
        error = (RelativeLayout) findViewById(R.id.error);
        addressError = (RelativeLayout) findViewById(R.id.addressError);

        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");

        editAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the dropdown between VISIBLE and GONE, using the current
                // visibility as the state.
                if (dropDownLayout.getVisibility() == View.VISIBLE) {
                    dropDownLayout.setVisibility(View.GONE);
                    dropDownLayout.animate()
                            .translationY(0)
                            .setDuration(getResources().getInteger(
                                    android.R.integer.config_longAnimTime));
                }else{
                    dropDownLayout.setVisibility(View.VISIBLE);
                    dropDownLayout.animate()
                            .translationYBy(0)
                            .setDuration(getResources().getInteger(
                                    android.R.integer.config_longAnimTime));
                }
            }
        });

        addAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen is opened without finishing, so this activity stays on the back
                // stack.
                Intent intent = new Intent(ConfirmAddressInSettingActivity.this, AddAddressInSettingsActivity.class);
                startActivity(intent);
            }
        });

        getAddress(String.format("https://api.shop.example/api/user/%s/address/", hanchuUserId));
    }

    /**
     * Each call creates a fresh layout manager and adapter instead of updating existing ones, so
     * every successful fetch replaces all rows at once.
     */
    protected void updateRecycler(){
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        addressAdapter adapter = new addressAdapter(addressModelList);
        recyclerView.setAdapter(adapter);
    }

    //Adapter
    public class addressAdapter extends RecyclerView.Adapter<addressAdapter.ViewHolder> {

        /**
         * The adapter keeps the list reference it was given; getItemCount and onBindViewHolder
         * both read it, so adapter positions index straight into it.
         */
        private List<AddressModel> addressModelList;


        public addressAdapter(List<AddressModel> addressModelList) {
            this.addressModelList = addressModelList;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // attachToRoot is false because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.edit_picker_address, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {

            // Final so the click listeners below capture the address for this position at bind
            // time; a recycled holder gets new listeners on its next bind.
            final AddressModel addressModel = addressModelList.get(i);
            viewHolder.id.setText(addressModel.get_id());
            viewHolder.name.setText(addressModel.getName());
            viewHolder.fullAddress.setText(addressModel.getFullAddress());
            viewHolder.city.setText(addressModel.getCity());
            viewHolder.state.setText(addressModel.getState());
            viewHolder.pineCode.setText(addressModel.getPinCode());
            viewHolder.phone.setText(addressModel.getPhone());

            viewHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every field goes into a named extra, including Country, which no view in
                    // this row displays.
                    Intent intent = new Intent(v.getContext(), EditAddressInSettingsActivity.class);
                    intent.putExtra("Id", addressModel.get_id());
                    intent.putExtra("Name", addressModel.getName());
                    intent.putExtra("FullAddress", addressModel.getFullAddress());
                    intent.putExtra("City", addressModel.getCity());
                    intent.putExtra("State", addressModel.getState());
                    intent.putExtra("PinCode", addressModel.getPinCode());
                    intent.putExtra("Country", addressModel.getCountry());
                    intent.putExtra("Phone", addressModel.getPhone());
                    v.getContext().startActivity(intent);
                    // Resolves to the outer activity's finish, so Back from the edit screen does
                    // not return to this list.
                    finish();
                }
            });

            viewHolder.deleteAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    // With cancel disabled, only the yes or no button can close the confirmation.
                    builder.setCancelable(false);
                    builder.setMessage("Are you sure?")
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String AddressId = addressModel.get_id();
                                    // The address id is appended after the list URL's trailing
                                    // slash, e.g. an id abc gives .../address/abc.
                                    deleteAddress(String.format("https://api.shop.example/api/user/%s/address/", hanchuUserId) + AddressId);
                                }
                            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        // Left empty; the button closes the dialog by itself.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return addressModelList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView id;
            public TextView name;
            public TextView fullAddress;
            public TextView city;
            public TextView country;
            public TextView state;
            public TextView pineCode;
            public TextView phone;
            public Button edit;
            public ImageButton deleteAddress;

            public RelativeLayout addressInfoLayout;

            public ViewHolder(View itemView) {
                super(itemView);

                // Each child view is looked up once here, so binding does not search the row's
                // view tree again.
                id = (TextView) itemView.findViewById(R.id.id);
                name = (TextView) itemView.findViewById(R.id.name);
                fullAddress = (TextView) itemView.findViewById(R.id.fullAddress);
                city = (TextView) itemView.findViewById(R.id.city);
                country = (TextView) itemView.findViewById(R.id.country);
                state = (TextView) itemView.findViewById(R.id.state);
                // The field pineCode is bound to the view with id pinCode.
                pineCode = (TextView) itemView.findViewById(R.id.pinCode);
                phone = (TextView) itemView.findViewById(R.id.phone);

                edit = (Button) itemView.findViewById(R.id.edit);

                deleteAddress = (ImageButton) itemView.findViewById(R.id.deleteAddress);

                addressInfoLayout = (RelativeLayout) itemView.findViewById(R.id.addressInfoLayout);
            }
        }
    }

    //Get
    public void getAddress(String uri) {
        // Builds a GET carrying the stored token and runs it on addressTask, so the network call
        // stays off the main thread.
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);
        p.setToken(TokenKey);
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
            // A null body becomes a null list, which onPostExecute shows as the failure view
            // rather than as zero addresses.
            return content == null ? null : JsonParser.parseAddress(content);
        }

        @Override
        protected void onPostExecute(List<AddressModel> addressModels) {
            editProgressBar.setVisibility(View.INVISIBLE);

            addressModelList = addressModels;

            // Three outcomes: null shows the failure view; an empty list sets the count to 0 and
            // shows addressError; otherwise, e.g. three addresses, the count reads 3 and the
            // recycler is rebuilt.
            if (addressModelList == null) {
                addressError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
            } else if (addressModelList.size() == 0) {
                savedAddressCount.setText("0");
                addressError.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                String count = String.valueOf(addressModelList.size());
                savedAddressCount.setText(count);
                addressError.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
                updateRecycler();
            }
        }
    }

    //delete
    public void deleteAddress(String uri) {
        // Same packaging as getAddress, but with DELETE; the caller supplies the full URL
        // including the address id.
        RequestPackage p = new RequestPackage();
        p.setMethod("DELETE");
        p.setUri(uri);
        p.setToken(TokenKey);
        deleteAddressTask task = new deleteAddressTask();
        task.execute(p);
    }

    public class deleteAddressTask extends AsyncTask<RequestPackage, String, List<ErrorModel>> {

        @Override
        protected void onPreExecute() {
            // The indeterminate dialog blocks the screen from before the request until
            // onPostExecute dismisses it.
            progress=ProgressDialog.show(ConfirmAddressInSettingActivity.this ,"","Deleting address please wait..", true);
        }

        @Override
        protected List<ErrorModel> doInBackground(RequestPackage... params) {
            // The DELETE goes through the same getData helper, with the method taken from the
            // request package. If there is no content, null is returned.
            String content = HttpManagerHandler.getData(params[0]);
            return content == null ? null : JsonParser.parseErrorResponse(content);
        }

        @Override
        protected void onPostExecute(List<ErrorModel> result) {
            progress.dismiss();
            errorModels = result;
            // A reply that is an error shows the server's message instead of the success message.
            // On null, no message is shown and the list is not reloaded.
            if (result != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmAddressInSettingActivity.this);
                // Only the first parsed ErrorModel decides which message is shown.
                builder.setMessage(result.get(0).isError() ? result.get(0).getMessage() : "Successfully deleted")
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();

                // The refetch starts right after the dialog is shown, without waiting for OK, so
                // the count and rows update behind it.
                getAddress(String.format("https://api.shop.example/api/user/%s/address/", hanchuUserId));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are reported to the AppsFlyer SDK in matching pairs, each after the
        // framework call.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }
}
