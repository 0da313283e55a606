package com.bradevik.hanchu.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.core.ConstantsAppCompact;
import com.bradevik.hanchu.handlers.HttpManagerHandler;

/**
 * Adds a pickup address for the seller: the same form as EditAddressActivity, POSTed to the
 * user's address list. It then finishes, and SchedulePickupActivity reloads its list on resume.
 */
public class AddPickupAddressActivity extends ConstantsAppCompact {
    EditText name, country, state, fullAddress, city, pinCode, phone;
    String TokenKey, hanchuUserId;
    Button save, discard;
    SharedPreferences sharedpreferences;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_address);
        setTitle("Add pickup address");
        name = (EditText) findViewById(R.id.name);
        country = (EditText) findViewById(R.id.country);
        state = (EditText) findViewById(R.id.state);
        fullAddress = (EditText) findViewById(R.id.fullAddress);
        city = (EditText) findViewById(R.id.city);
        pinCode = (EditText) findViewById(R.id.pinCode);
        phone = (EditText) findViewById(R.id.phone);
        discard = (Button) findViewById(R.id.discard);
        save = (Button) findViewById(R.id.save);

        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");
        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");

        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String Name = name.getText().toString();
                String Country = country.getText().toString();
                String State = state.getText().toString();
                String FullAddress = fullAddress.getText().toString();
                String City = city.getText().toString();
                String PinCode = pinCode.getText().toString();
                String Phone = phone.getText().toString();
                if (Name.isEmpty() || Country.isEmpty() || State.isEmpty() || FullAddress.isEmpty() || City.isEmpty()
                        || PinCode.isEmpty() || Phone.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddPickupAddressActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage("Please enter all fields")
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                } else {
                    RequestPackage requestPackage = new RequestPackage();
                    requestPackage.setMethod("POST");
                    requestPackage.setUri(String.format("https://api.swapshop.example/api/user/%s/address/", hanchuUserId));
                    requestPackage.setParam("name", Name);
                    requestPackage.setParam("country", Country);
                    requestPackage.setParam("state", State);
                    requestPackage.setParam("fullAddress", FullAddress);
                    requestPackage.setParam("city", City);
                    requestPackage.setParam("contactNumber", Phone);
                    requestPackage.setParam("pinCode", PinCode);
                    requestPackage.setToken(TokenKey);
                    new addressTask().execute(requestPackage);
                }
            }
        });
    }

    public class addressTask extends AsyncTask<RequestPackage, String, String> {

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(AddPickupAddressActivity.this, "", "Saving..", true);
        }

        @Override
        protected String doInBackground(RequestPackage... params) {
            return HttpManagerHandler.getData(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            finish();
        }
    }
}
