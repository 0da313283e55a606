package com.bradevik.hanchu.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.List;

/**
 * Screen for adding an address from the settings; the new address is sent to the server as a POST
 * and, once saved, the list of saved addresses is opened again so that it shows it.
 */
public class AddAddressInSettingsActivity extends ConstantsAppCompact {

    String TokenKey, hanchuUserId;
    EditText fullAddress, city, pinCode, phone, name, country, state;
    Button discard, save;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_address);

        name = (EditText) findViewById(R.id.name);
        country = (EditText) findViewById(R.id.country);
        state = (EditText) findViewById(R.id.state);
        fullAddress = (EditText) findViewById(R.id.fullAddress);
        city = (EditText) findViewById(R.id.city);
        pinCode = (EditText) findViewById(R.id.pinCode);
        phone = (EditText) findViewById(R.id.phone);
        discard = (Button) findViewById(R.id.discard);
        save = (Button) findViewById(R.id.save);

        SharedPreferences sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");
        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");

        // The list that opened this screen is still below it, so discarding only closes this one.
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (name.getText().toString().isEmpty() || country.getText().toString().isEmpty()
                        || state.getText().toString().isEmpty() || fullAddress.getText().toString().isEmpty()
                        || city.getText().toString().isEmpty() || pinCode.getText().toString().isEmpty()
                        || phone.getText().toString().isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddAddressInSettingsActivity.this);
                    builder.setMessage("Please enter all fields").setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    addressData(String.format("https://api.shop.example/api/user/%s/address/", hanchuUserId));
                }
            }
        });
    }

    public void addressData(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("POST");
        requestPackage.setUri(uri);
        requestPackage.setParam("name", name.getText().toString());
        requestPackage.setParam("country", country.getText().toString());
        requestPackage.setParam("state", state.getText().toString());
        requestPackage.setParam("fullAddress", fullAddress.getText().toString());
        requestPackage.setParam("city", city.getText().toString());
        requestPackage.setParam("contactNumber", phone.getText().toString());
        requestPackage.setParam("pinCode", pinCode.getText().toString());
        requestPackage.setToken(TokenKey);

        addressTask task = new addressTask();
        task.execute(requestPackage);
    }

    /**
     * Sends the POST and shows the server's message. A refusal keeps the screen open with its
     * fields; a failed request (null) shows nothing, as on the edit screen.
     */
    public class addressTask extends AsyncTask<RequestPackage, String, List<ErrorModel>> {

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(AddAddressInSettingsActivity.this, "", "Saving..", true);
        }

        @Override
        protected List<ErrorModel> doInBackground(RequestPackage... params) {
            String content = HttpManagerHandler.getData(params[0]);
            return content == null ? null : JsonParser.parseErrorResponse(content);
        }

        @Override
        protected void onPostExecute(final List<ErrorModel> result) {
            progress.dismiss();
            if (result != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddAddressInSettingsActivity.this);
                builder.setCancelable(false);
                builder.setMessage(result.get(0).getMessage()).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!result.get(0).isError()) {
                            // Clears the old list below this screen and opens it anew, loaded again.
                            Intent intent = new Intent(AddAddressInSettingsActivity.this, ConfirmAddressInSettingActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                builder.show();
            }
        }
    }
}
