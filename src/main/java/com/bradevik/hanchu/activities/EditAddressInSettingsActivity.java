/*
 * Shows a form for editing one saved address of the signed-in user and sends the edited address to
 * the server. On a fresh start the form is filled from the launching intent's extras; after
 * recreation it is filled from saved state. Save first checks that all seven fields are filled,
 * then builds a PUT request and runs it on addressTask. addressTask shows a progress dialog,
 * fetches and parses the server's reply off the UI thread, and then shows the first message. The
 * activity, the task and the UI thread share the progress and errorModels fields.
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

public class EditAddressInSettingsActivity extends ConstantsAppCompact {

    /**
     * Id is the address's own identifier and becomes the last segment of the PUT URI; TokenKey is
     * the stored token attached to the request.
     */
    String Id,TokenKey;
    EditText fullAddress,city,pinCode,phone,name,country,state;
    /**
     * These hold the values received at start. onSaveInstanceState writes them, and the save
     * handler never updates them, because its locals of the same names shadow them.
     */
    String Name, Country, State, FullAddress, City, PinCode, Phone;
    SharedPreferences sharedpreferences;
    String hanchuUserId;

    Button discard,save;
    ProgressDialog progress;
    /**
     * Holds the last parsed reply. doInBackground returns this field, so a request with no content
     * hands back whatever an earlier run left here, or null on the first run.
     */
    List<ErrorModel> errorModels;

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

        // The token and the user id live in two separate preference files, each keyed by its own
        // name. The field is reassigned below, so afterwards it refers to the user id file.
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        discard = (Button) findViewById(R.id.discard);
        save = (Button) findViewById(R.id.save);

        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");

        // On a fresh start the values come from the launching intent; after recreation they are
        // read back from the saved state that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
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
        }
        else {
            // The values were written with putString. getSerializable returns them because String
            // is Serializable, and the cast restores the type.
            Id = (String) savedInstanceState.getSerializable("Id");
            Name = (String) savedInstanceState.getSerializable("Name");
            Country = (String) savedInstanceState.getSerializable("Country");
            State = (String) savedInstanceState.getSerializable("State");
            FullAddress = (String) savedInstanceState.getSerializable("FullAddress");
            City = (String) savedInstanceState.getSerializable("City");
            PinCode = (String) savedInstanceState.getSerializable("PinCode");
            Phone = (String) savedInstanceState.getSerializable("Phone");
        }

        // A null value leaves a field blank, since TextView treats null text as empty.
        name.setText(Name);
        country.setText(Country);
        state.setText(State);
        fullAddress.setText(FullAddress);
        city.setText(City);
        pinCode.setText(PinCode);
        phone.setText(Phone);

        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard does not simply finish. It opens ConfirmAddressInSettingActivity and
                // then finishes this screen.
                Intent intent = new Intent(EditAddressInSettingsActivity.this, ConfirmAddressInSettingActivity.class);
                startActivity(intent);
                finish();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hanchuUserId!=null){
                    String Name = name.getText().toString();
                    String Country = country.getText().toString();
                    String State = state.getText().toString();
                    String FullAddress = fullAddress.getText().toString();
                    String City = city.getText().toString();
                    String PinCode = pinCode.getText().toString();
                    String Phone = phone.getText().toString();

                    // isEmpty checks only length, so a field holding just spaces passes this
                    // check.
                    if(Name.isEmpty() || Country.isEmpty() || State.isEmpty() || FullAddress.isEmpty() || City.isEmpty() || PinCode.isEmpty() || Phone.isEmpty()){
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditAddressInSettingsActivity.this);
                        builder.setMessage("Please enter all fields").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }}
                        );
                        builder.show();

                    }
                    else{
                        // The user id fills the %s and Id is appended after the slash, so user 42
                        // and address 7 give .../api/user/42/address/7. A null Id would be
                        // appended as the text null by string concatenation.
                        String uri = String.format("https://api.shop.example/api/user/%s/address/", hanchuUserId)+ Id;
                        // addressData reads the text fields again itself rather than taking these
                        // locals.
                        addressData(uri);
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
     * Maps the fields to the server's parameter names, sending the pin code as pinCode and the
     * phone as contactNumber, plus the token. It returns at once; the outcome arrives in
     * addressTask.onPostExecute on the UI thread.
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
        requestPackage.setParam("name",mName);
        requestPackage.setParam("country",mCountry);
        requestPackage.setParam("state",mState);
        requestPackage.setParam("fullAddress",mFullAddress);
        requestPackage.setParam("city",mCity);
        requestPackage.setParam("contactNumber",mPhone);
        requestPackage.setParam("pinCode",mZipcode);
        requestPackage.setToken(TokenKey);

        addressTask task = new addressTask();
        task.execute(requestPackage);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread. The progress field connects the first and the last of these.
     */
    public class addressTask extends AsyncTask<RequestPackage,String,List<ErrorModel>>{

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and is kept in the field so that onPostExecute can
            // dismiss it.
            progress = ProgressDialog.show(EditAddressInSettingsActivity.this, "", "Saving..", true);
        }

        @Override
        protected List<ErrorModel> doInBackground(RequestPackage... params) {

            String content = HttpManagerHandler.getData(params[0]);
            if(content!=null){
                errorModels = JsonParser.parseErrorResponse(content);
            }
            return errorModels;
        }

        @Override
        protected void onPostExecute(final List<ErrorModel> result) {
            progress.dismiss();
            errorModels = result;
            // With a null result the progress dialog closes, no dialog appears, and the user stays
            // on the form.
            if(result!=null){
                AlertDialog.Builder builder = new AlertDialog.Builder(EditAddressInSettingsActivity.this);
                // Because the dialog is not cancelable, OK is the only way out. Only the first
                // entry's message is shown, and OK always leads to
                // ConfirmAddressInSettingActivity, whatever that message says.
                builder.setCancelable(false);
                builder.setMessage(result.get(0).getMessage()).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(EditAddressInSettingsActivity.this, ConfirmAddressInSettingActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.show();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // AppsFlyer is told about each resume and pause so that it can track the activity's
        // sessions.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

}
