/*
 * Collects a name, account number, branch, bank and IFSC code from a form and posts them, with the
 * stored token, to a per-user bank-account endpoint. Save checks that all five fields are
 * non-empty, builds the URL from the stored user id, and hands a RequestPackage to an AsyncTask.
 * The task shows a progress dialog, fetches and parses the response off the main thread, then
 * shows either the server's error message or a success dialog. Discard, back and a confirmed
 * success each open ConfirmBankActivity and finish this screen, while resume and pause are
 * reported to AppsFlyerLib.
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

public class BankActivity extends ConstantsAppCompact {

    Button discard, save;
    EditText name,accountNumber,branch,bank,ifscCode;

    /**
     * Holds the last parsed response; the task writes it in both doInBackground and onPostExecute.
     */
    List<ErrorModel> errorModels;
    String hanchuUserId;
    /**
     * One preferences reference is reused for two separate files, first the token file and then
     * the user-id file.
     */
    SharedPreferences sharedpreferences;
    String TokenKey;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it stays unset until a save has
     * started.
     */
    ProgressDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bank);
        name = (EditText) findViewById(R.id.name);
        accountNumber = (EditText) findViewById(R.id.accountNumber);
        branch = (EditText) findViewById(R.id.branch);
        bank = (EditText) findViewById(R.id.bank);
        ifscCode = (EditText) findViewById(R.id.ifscCode);

        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        // A missing token reads as an empty string rather than null.
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");
        // This reassignment leaves the field pointing at the user-id file once onCreate ends.
        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");

        discard = (Button) findViewById(R.id.discard);
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BankActivity.this, ConfirmBankActivity.class);
                startActivity(intent);
                // Finishing here takes the form off the back stack, so back from
                // ConfirmBankActivity does not return to it.
                finish();
            }
        });
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hanchuUserId != null){
                    String Name = name.getText().toString();
                    String AccountNumber = accountNumber.getText().toString();
                    String Branch = branch.getText().toString();
                    String Bank = bank.getText().toString();
                    String Ifsc = ifscCode.getText().toString();
                    // Whitespace-only input counts as filled because isEmpty does not trim; a
                    // branch of a single space passes.
                    if(!Name.isEmpty()&&!AccountNumber.isEmpty()&&!Branch.isEmpty()&&!Bank.isEmpty()&&!Ifsc.isEmpty()){
                    // The user id fills the one %s path segment, so the endpoint differs per user.
                    String url = String.format("https://api.lendapp.example/api/user/%s/bankaccount/",hanchuUserId);
                    addBankDetails(url);
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BankActivity.this);
                    builder.setMessage("Please enter all fields")
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                  }
                }
               }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ConfirmBankActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reads the five fields again instead of taking them from the caller, so the request carries
     * whatever the fields hold when it is built; the url argument supplies only the endpoint. Each
     * value becomes a POST parameter under its field name, along with the token read in onCreate.
     */
    public void addBankDetails(String url){
        String mName = name.getText().toString();
        String mAccountNumber = accountNumber.getText().toString();
        String mBranch =branch.getText().toString();
        String mBank = bank.getText().toString();
        String mIfsc =ifscCode.getText().toString();
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("POST");
        requestPackage.setUri(url);
        requestPackage.setParam("name", mName);
        requestPackage.setParam("accountNumber", mAccountNumber);
        requestPackage.setParam("branch", mBranch);
        requestPackage.setParam("bank", mBank);
        requestPackage.setParam("ifscCode", mIfsc);
        requestPackage.setToken(TokenKey);
        addBankDetailsTask task = new addBankDetailsTask();
        // execute runs doInBackground off the main thread, so the click handler returns at once.
        task.execute(requestPackage);

    }

    /**
     * Takes a RequestPackage, publishes no progress through its String type, and yields the parsed
     * error list.
     */
    public class addBankDetailsTask extends AsyncTask<RequestPackage, String,List<ErrorModel>> {

        @Override
        protected void onPreExecute() {
            // The indeterminate dialog covers the form while the request runs, so save cannot be
            // pressed again meanwhile.
            progress=ProgressDialog.show(BankActivity.this, "","Saving..", true);
        }

        @Override
        protected List<ErrorModel> doInBackground(RequestPackage... params) {
            String content = HttpManagerHandler.getData(params[0]);
            // The parsed list is also written to the activity field from the background thread.
            // onPostExecute then sets it again from the result. A failed request gives null.
            errorModels = content == null ? null : JsonParser.parseErrorResponse(content);
            return errorModels;
        }

        @Override
        protected void onPostExecute(List<ErrorModel> result) {
            // Dismissed before the result is checked, so the dialog closes on every outcome,
            // including a null result.
            progress.dismiss();
            errorModels=result;
            // Only the first entry is checked; the parser returns one model or null. On null, no
            // message is shown and the screen stays with its fields.
            if (errorModels == null) {
                return;
            }
            if (errorModels.get(0).isError()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BankActivity.this);
                // Not cancelable, so the message can only be closed with its OK button.
                builder.setCancelable(false);
                builder.setMessage(errorModels.get(0).getMessage())
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
            else{
                AlertDialog.Builder builder = new AlertDialog.Builder(BankActivity.this);
                builder.setCancelable(false);
                builder.setMessage("Bank details saved")
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only the success dialog's OK leaves the screen; the error dialog
                                // just dismisses, keeping the entered values for correction.
                                Intent i = new Intent(BankActivity.this, ConfirmBankActivity.class);
                                startActivity(i);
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
        // AppsFlyerLib is told of each resume here and of each pause in onPause.
        AppsFlyerLib.onActivityResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

}
