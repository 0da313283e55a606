/*
 * Edits one saved address: the form is filled from intent extras on a fresh start, or from the
 * saved state after recreation, and then sent to the server as a PUT. Save first checks that all
 * seven fields are non-empty and shows a dialog if any is blank. Otherwise addressData reads the
 * widgets into an authorized request, which addressTask sends off the UI thread. onPostExecute
 * parses the reply and closes the screen only when the server reports no error. Token and user id
 * come from the same two preference files the other screens use.
 */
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

import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.core.ConstantsAppCompact;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.List;

public class EditAddressActivity extends ConstantsAppCompact {
    EditText name, country, state, fullAddress, city, pinCode, phone;
    /**
     * These capitalized fields keep the values the form was opened with; they are separate from
     * the EditText widgets that have the lower-case names.
     */
    String TokenKey, hanchuUserId, Id, Name, Country,
            State, FullAddress, City, PinCode, Phone;
    Button save, discard;
    SharedPreferences sharedpreferences;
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
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");
        discard = (Button) findViewById(R.id.discard);
        save = (Button) findViewById(R.id.save);

        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");

        // On a fresh start the values come from the intent. After recreation they are read from
        // the saved state bundle by the same keys, which onSaveInstanceState writes.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // Without extras every value is null, and setText(null) leaves the field empty.
            if (extras == null) {
                Id = null;
                Name = null;
                Country = null;
                State = null;
                FullAddress = null;
                City = null;
                PinCode = null;
                Phone = null;
            } else {
                Id = extras.getString("Id");
                Name = extras.getString("Name");
                Country = extras.getString("Country");
                State = extras.getString("State");
                FullAddress = extras.getString("FullAddress");
                City = extras.getString("City");
                PinCode = extras.getString("PinCode");
                Phone = extras.getString("Phone");
            }
        } else {
            // getSerializable reads back the Strings that putString wrote in onSaveInstanceState;
            // String is Serializable, so the cast holds.
            Id = (String) savedInstanceState.getSerializable("Id");
            Name = (String) savedInstanceState.getSerializable("Name");
            Country = (String) savedInstanceState.getSerializable("Country");
            State = (String) savedInstanceState.getSerializable("State");
            FullAddress = (String) savedInstanceState.getSerializable("FullAddress");
            City = (String) savedInstanceState.getSerializable("City");
            PinCode = (String) savedInstanceState.getSerializable("PinCode");
            Phone = (String) savedInstanceState.getSerializable("Phone");
        }
        name.setText(Name);
        country.setText(Country);
        state.setText(State);
        fullAddress.setText(FullAddress);
        city.setText(City);
        pinCode.setText(PinCode);
        phone.setText(Phone);
        // Discard closes the screen without sending anything.
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hanchuUserId != null) {
                    // These locals shadow the fields of the same names and serve only the blank
                    // check; the fields keep the opened values.
                    final String Name = name.getText().toString();
                    final String Country = country.getText().toString();
                    final String State = state.getText().toString();
                    final String FullAddress = fullAddress.getText().toString();
                    final String City = city.getText().toString();
                    final String PinCode = pinCode.getText().toString();
                    final String Phone = phone.getText().toString();
                    // Any single blank field stops the save. For example, if every field is filled
                    // but the phone is blank, the dialog is shown and no request is sent.
                    if (Name.isEmpty() || Country.isEmpty() || State.isEmpty() || FullAddress.isEmpty() || City.isEmpty()
                            || PinCode.isEmpty() || Phone.isEmpty()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditAddressActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("Please enter all fields")
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    } else {
                        // The path ends with the address Id taken from the extras or the saved
                        // state, so the PUT updates that stored address.
                        addressData("https://api.app.example/api/user/" + hanchuUserId + "/address/" + Id);
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Id", Id);
        outState.putString("Name", Name);
        outState.putString("Country", Country);
        outState.putString("State", State);
        outState.putString("FullAddress", FullAddress);
        outState.putString("City", City);
        outState.putString("PinCode", PinCode);
        outState.putString("Phone", Phone);
    }

    /**
     * The widget text is read again here, not taken from the validated locals. The pin code is
     * sent as "pinCode" and the phone as "contactNumber".
     */
    public void addressData(String uri) {
        String mName = name.getText().toString();
        String mCountry = country.getText().toString();
        String mState = state.getText().toString();
        String mFullAddress = fullAddress.getText().toString();
        String mCity = city.getText().toString();
        String mZipcode = pinCode.getText().toString();
        String mPhone = phone.getText().toString();
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("PUT");
        requestPackage.setUri(uri);
        requestPackage.setParam("name", mName);
        requestPackage.setParam("country", mCountry);
        requestPackage.setParam("state", mState);
        requestPackage.setParam("fullAddress", mFullAddress);
        requestPackage.setParam("city", mCity);
        requestPackage.setParam("contactNumber", mPhone);
        requestPackage.setParam("pinCode", mZipcode);

        // The token goes with the request, as in the other calls to the same API.
        requestPackage.setToken(TokenKey);
        addressTask task = new addressTask();
        task.execute(requestPackage);
    }

    /**
     * Returns the raw response body; parsing happens in onPostExecute on the UI thread.
     */
    public class addressTask extends AsyncTask<RequestPackage, String, String> {

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(EditAddressActivity.this, "", "Saving..", true);
        }

        @Override
        protected String doInBackground(RequestPackage... params) {
            return HttpManagerHandler.getData(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A failed request (null) shows nothing and a refusal shows the server's message; in
            // both cases the screen stays with its fields. Only a saved edit closes it.
            progress.dismiss();
            List<ErrorModel> errors = result == null ? null : JsonParser.parseErrorResponse(result);
            if (errors == null) {
                return;
            }
            if (errors.get(0).isError()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditAddressActivity.this);
                // A null listener lets the OK button simply dismiss the dialog. This dialog stays
                // cancelable, unlike the validation dialog.
                builder.setMessage(errors.get(0).getMessage()).setPositiveButton(getString(R.string.ok), null);
                builder.show();
                return;
            }
            finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to the AppsFlyer SDK, paired with the pause call in onPause.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }
}
