/*
 * Shows a form for editing one of the user's bank accounts and sends the changes to the server.
 * Its values come from the intent's extras on a fresh start or from saved state after recreation.
 * Save requires all five fields to be filled, then sends a PUT request through bankTask. bankTask
 * fetches the raw reply off the UI thread and decides in onPostExecute between showing the
 * server's error and showing a success dialog that moves on to ConfirmBankActivity.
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
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.core.ConstantsAppCompact;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.List;

public class EditBankActivity extends ConstantsAppCompact {

    EditText branch,bank,ifscCode,name,accountNumber;
    Button discard,save;
    ProgressDialog progress;
    TextView id;
    String TokenKey;
    /**
     * These hold the values received at start, and onSaveInstanceState writes them. The save path
     * reads the text fields instead, so edits never reach these fields.
     */
    String Id, Name, Branch, AccountNumber, BankName, IfscCode;
    SharedPreferences sharedpreferences;
    String hanchuUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bank);

        // The token and the user id are read from two separate preference files, and the shared
        // field ends up pointing at the user id file.
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");


        id = (TextView) findViewById(R.id.id);
        name = (EditText) findViewById(R.id.name);
        accountNumber = (EditText) findViewById(R.id.accountNumber);
        branch = (EditText) findViewById(R.id.branch);
        bank = (EditText) findViewById(R.id.bank);
        ifscCode = (EditText) findViewById(R.id.ifscCode);

        discard = (Button) findViewById(R.id.discard);
        save = (Button) findViewById(R.id.save);

        // The values come from the intent on a fresh start, or from saved state after recreation,
        // which onSaveInstanceState writes.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                Id = null;
                Name = null;
                AccountNumber = null;
                Branch = null;
                BankName = null;
                IfscCode = null;
            } else {
                Id = extras.getString("Id");
                Name = extras.getString("Name");
                AccountNumber = extras.getString("AccountNumber");
                Branch = extras.getString("Branch");
                BankName = extras.getString("BankName");
                IfscCode = extras.getString("IfscCode");
            }
        }
        else {
            // The values were stored with putString and come back through getSerializable, which
            // works because String is Serializable.
            Id = (String) savedInstanceState.getSerializable("Id");
            Name = (String) savedInstanceState.getSerializable("Name");
            AccountNumber = (String) savedInstanceState.getSerializable("AccountNumber");
            Branch = (String) savedInstanceState.getSerializable("Branch");
            BankName = (String) savedInstanceState.getSerializable("BankName");
            IfscCode = (String) savedInstanceState.getSerializable("IfscCode");
        }

         // A null value shows as an empty field.
         name.setText(Name);
        accountNumber.setText(AccountNumber);
        branch.setText(Branch);
        bank.setText(BankName);
        ifscCode.setText(IfscCode);

        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the address editor, discard only finishes, returning to whatever activity
                // lies beneath on the back stack.
                finish();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hanchuUserId!=null){
                    String mName = name.getText().toString();
                    String mAccountNumber = accountNumber.getText().toString();
                    String mBranch = branch.getText().toString();
                    String mBank = bank.getText().toString();
                    String mIfsc = ifscCode.getText().toString();

                    // All five fields must have nonzero length; whitespace alone counts as filled.
                    if(mName.isEmpty() || mAccountNumber.isEmpty() || mBranch.isEmpty() || mBank.isEmpty() || mIfsc.isEmpty()){
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditBankActivity.this);
                        builder.setMessage("Please enter all fields").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }}
                        );
                        builder.show();

                    }
                    else{
                        // For user 42 and account 7 this gives .../api/user/42/bankaccount/7, with
                        // Id appended after the formatted part.
                        String uri = String.format("https://api.shop.example/api/user/%s/bankaccount/", hanchuUserId)+ Id;
                        editBankDetails(uri);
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
        outState.putString("AccountNumber", AccountNumber);
        outState.putString("Branch", Branch);
        outState.putString("BankName", BankName);
        outState.putString("IfscCode", IfscCode);
    }

    /**
     * Re-reads the five fields and sends them with the token under the server's names. The bank
     * name is sent as bank. The task runs asynchronously, so this method returns before the reply
     * arrives.
     */
    public void editBankDetails(String uri) {
        String mName = name.getText().toString();
        String mAccountNumber = accountNumber.getText().toString();
        String mBranch = branch.getText().toString();
        String mBank = bank.getText().toString();
        String mIfscCode = ifscCode.getText().toString();

        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("PUT");
        requestPackage.setUri(uri);
        requestPackage.setParam("name",mName);
        requestPackage.setParam("accountNumber",mAccountNumber);
        requestPackage.setParam("branch",mBranch);
        requestPackage.setParam("bank",mBank);
        requestPackage.setParam("ifscCode",mIfscCode);
        requestPackage.setToken(TokenKey);

        bankTask task = new bankTask();
        task.execute(requestPackage);

    }

    /**
     * Returns the raw response body, which onPostExecute parses.
     */
    public class bankTask extends AsyncTask<RequestPackage,String,String>{

        @Override
        protected void onPreExecute() {
            // The indeterminate dialog is stored in the activity's field so that onPostExecute can
            // close it.
            progress = ProgressDialog.show(EditBankActivity.this, "", "Saving..", true);
        }

        @Override
        protected String doInBackground(RequestPackage... params) {
            return HttpManagerHandler.getData(params[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            progress.dismiss();
            // A failed request (null) shows nothing and a refusal shows the server's message; in
            // both cases the screen stays with its fields.
            List<ErrorModel> errors = result == null ? null : JsonParser.parseErrorResponse(result);
            if (errors == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(EditBankActivity.this);
            // Only the first parsed entry is checked. Its OK button has no listener, so tapping it
            // just closes the dialog.
            if (errors.get(0).isError()) {
                builder.setMessage(errors.get(0).getMessage()).setPositiveButton("OK", null);
                builder.show();
                return;
            }
            // On success the text is fixed rather than taken from the server. OK opens
            // ConfirmBankActivity and finishes this screen.
            builder.setMessage("Bank details saved successfully").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(EditBankActivity.this, ConfirmBankActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume and pause calls to AppsFlyer are paired so that it can follow the activity's
        // lifecycle.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

}
