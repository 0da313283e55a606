/*
 * Shows a PlayStation Network profile header and trophy list, or first asks for a PSN login when
 * no profile id is stored. onCreate reads the saved token, PSN id and user id from three
 * preference files and then takes one of three paths: load the profile and trophies, show a modal
 * login dialog, or show the network-error panel. Each request is wrapped in a RequestPackage and
 * run by an AsyncTask inner class whose onPostExecute updates the views on the UI thread. These
 * tasks share the progress dialog and psnModelList fields. After a successful login the id is
 * saved, the profile and trophies are loaded, and the id is sent to the user record with a PUT.
 */
package com.bradevik.hanchu.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.adapters.PSNAdapter;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.core.ConstantsAppCompact;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.models.PSNModel;
import com.bradevik.hanchu.models.PSNResponseModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.List;

public class PSNActivity extends ConstantsAppCompact{

    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;

    String TokenKey;
    SharedPreferences sharedpreferences;

    String PSNName;
    String sharedPSNId;
    SharedPreferences PSNsharedpreferences;

    String hanchuUserId;

    /**
     * Written by both the profile task and the trophy task; updateRecycler hands whatever this
     * holds to the adapter, so psnTask sets it to its own result just before calling that.
     */
    private List<PSNModel> psnModelList;

    private List<ErrorModel> errorModels;

    private List<PSNResponseModel> psnResponseListItems;

    /**
     * Shared by every task: psnTask and the login task create it, while profileTask and
     * postHanchuTask only dismiss it, so those two depend on one of the others having shown it
     * first.
     */
    ProgressDialog progress;

    RecyclerView.LayoutManager layoutManager;

    CoordinatorLayout coordinatorLayout;

    NetworkImageView avatar;

    CollapsingToolbarLayout collapsingToolbar;

    RelativeLayout mainLayout;

    Button psnLoginButton, close;

    EditText email, password;

    /**
     * Taken from the app controller singleton when the activity is constructed, so that singleton
     * must already exist before this screen is created.
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

    RelativeLayout error, networkError;

    /**
     * Login dialog; it is set only in the no-stored-id branch of onCreate, and the login task
     * dismisses it after a successful response.
     */
    Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.psn_new_layout);

        // get a reference to RecyclerView
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinator);

        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);


        // Missing entries default to the empty string, which the branch below treats as no PSN
        // account linked.
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN","");

        // The token and user id are read through one reused variable, but the PSN preferences keep
        // their own handle because the login task writes the new id back through it.
        PSNsharedpreferences = getSharedPreferences("PSN_ID", Context.MODE_PRIVATE);
        sharedPSNId = PSNsharedpreferences.getString("PSN_ID","");

        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID","");

        avatar = (NetworkImageView)findViewById(R.id.avatar);

        mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);

        error = (RelativeLayout)findViewById(R.id.error);

        networkError = (RelativeLayout)findViewById(R.id.networkError);

        // The stored id only decides between loading data and asking for a login; when offline,
        // the network-error panel is shown whatever the id is.
        if (isOnline() && !sharedPSNId.equals("")){

            mainLayout.setVisibility(View.VISIBLE);

            // Profile and trophies are fetched by two tasks started back to back; the profile task
            // sets the avatar and title, and only the trophy task fills the list.
            String psnUrl = "https://psn.service.example/api/psn/" + sharedPSNId;

            profileData(psnUrl);

            String trophiesUrl = String.format("https://psn.service.example/api/psn/%s/trophies", sharedPSNId);

            requestData(trophiesUrl);


        } else if (isOnline() && sharedPSNId.equals("")){

            dialog = new Dialog(PSNActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.psn_login);
            // Neither a touch outside nor the back key closes the dialog, so the user leaves it
            // only by a successful login or the close button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            psnLoginButton = (Button)dialog.findViewById(R.id.psnLoginButton);

            close = (Button)dialog.findViewById(R.id.close);

            email = (EditText)dialog.findViewById(R.id.email);

            password = (EditText)dialog.findViewById(R.id.password);

            psnLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Login posts to the same path as PSNFragment's; on success the returned
                    // profile id replaces sharedPSNId and is persisted before any follow-up request
                    // uses it.
                    String loginUrl = "https://psn.service.example/api/psn/login";

                    psnlogin(loginUrl);
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Close goes to the settings list and finishes this screen, so back does not
                    // return here with every panel hidden.
                    Intent intent = new Intent(PSNActivity.this, SettingsListActivity.class);

                    startActivity(intent);

                    finish();
                }
            });

            dialog.show();

            // The screen behind the dialog stays blank: all three panels are hidden until the
            // login task loads data.
            mainLayout.setVisibility(View.GONE);

            networkError.setVisibility(View.GONE);

            error.setVisibility(View.GONE);

        } else {

            mainLayout.setVisibility(View.GONE);

            error.setVisibility(View.GONE);

            networkError.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected boolean isOnline() {

        // A null active network counts as offline, while a network that is still connecting
        // already counts as online.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * A new layout manager and adapter are built on every call, so the whole list is rebound from
     * psnModelList rather than updating the existing adapter.
     */
    protected void updateRecycler(){

        // use LinearLayoutManager for recyclerView
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        PSNAdapter adapter = new PSNAdapter(psnModelList);

        recyclerView.setAdapter(adapter);

    }

    /**
     * Trophy list request; psnTask shows the progress dialog and fills the recycler with the
     * result.
     */
    public void requestData(String uri)  {

        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);
        p.setToken(TokenKey);

        psnTask task = new psnTask();
        task.execute(p);
    }

    /**
     * Profile header request; profileTask shows no progress dialog of its own.
     */
    public void profileData(String uri)  {

        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);
        p.setToken(TokenKey);

        profileTask task = new profileTask();
        task.execute(p);
    }

    /**
     * The dialog's fields are read at click time, so email and password must already be bound,
     * which happens only in the no-stored-id branch. Empty text is still sent.
     */
    public void psnlogin(String uri)  {

        String emailText = email.getText().toString();
        String passwordText = password.getText().toString();

        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(uri);
        p.setParam("email",emailText);
        p.setParam("password",passwordText);
        p.setToken(TokenKey);

        psnLoginTask task = new psnLoginTask();
        task.execute(p);
    }

    /**
     * Sends sharedPSNId in the PUT body, so it must run after the login task has replaced that
     * field, or it carries the earlier value.
     */
    public void postHanchu(String uri) {

        RequestPackage p = new RequestPackage();
        p.setMethod("PUT");
        p.setUri(uri);
        p.setParam("psnId",sharedPSNId);
        p.setToken(TokenKey);

        postHanchuTask task = new postHanchuTask();
        task.execute(p);

    }

    public class psnTask extends AsyncTask<RequestPackage, String, List<PSNModel>> {

        @Override
        protected void onPreExecute() {
            // new dialog
            progress = ProgressDialog.show(PSNActivity.this, "",
                    "Loading please wait...", true);

        }

        @Override
        protected List<PSNModel> doInBackground(RequestPackage... params) {

            // Cleared first, so null content returns null and shows the error panel, not a
            // profile list that the profile task left here.
            psnModelList = null;

            String content = HttpManagerHandler.getData(params[0]);

            if (content != null) {

                psnModelList = JsonParser.parsePSN(content);
            }

            return psnModelList;
        }

        @Override
        protected void onPostExecute(List<PSNModel> result) {

            // Both outcomes dismiss the dialog this task showed in onPreExecute.
            progress.dismiss();

            // A null result hides the list and shows the error panel instead.
            if (result == null) {

                mainLayout.setVisibility(View.GONE);

                error.setVisibility(View.VISIBLE);

            } else {

                mainLayout.setVisibility(View.VISIBLE);

                psnModelList = result;

                updateRecycler();

            }
        }
    }

    public class profileTask extends AsyncTask<RequestPackage, String, List<PSNModel>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<PSNModel> doInBackground(RequestPackage... params) {

            String content = HttpManagerHandler.getData(params[0]);

            if (content != null) {

                psnModelList = JsonParser.parsePSNProfile(content);
            }

            return psnModelList;
        }

        @Override
        protected void onPostExecute(List<PSNModel> result) {

            // A null result leaves the avatar and title unchanged. Only the first entry is read,
            // so the parsed profile list is expected to hold at least one item.
            if (result != null){

                // Dismisses the dialog shown by the trophy task started alongside, since this task
                // shows none.
                progress.dismiss();

                avatar.setImageUrl(result.get(0).getAvatarUrl(),imageLoader);

                PSNName = result.get(0).getOnlineId();

                collapsingToolbar.setTitle(PSNName.toUpperCase());

            }

        }
    }

    public class psnLoginTask extends AsyncTask<RequestPackage, String, List<PSNResponseModel>> {

        @Override
        protected void onPreExecute() {

            // new dialog
            progress = ProgressDialog.show(PSNActivity.this, "",
                    "Loading please wait...", true);
        }

        @Override
        protected List<PSNResponseModel> doInBackground(RequestPackage... params) {

            String content = HttpManagerHandler.getData(params[0]);

            if (content != null) {

                psnResponseListItems = JsonParser.parsePSNResponse(content);
            }

            return psnResponseListItems;
        }

        @Override
        protected void onPostExecute(List<PSNResponseModel> result) {

            progress.dismiss();

            // Stored before the branch, so a failed login leaves this field null.
            psnResponseListItems = result;

            // On failure the login dialog stays open and an alert is stacked over it, so the user
            // can correct the fields and try again.
            if (result == null){

                error.setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(PSNActivity.this);

                builder.setMessage("Invalid login, Please try again")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        });

                builder.show();

            }  else {

                // INVISIBLE keeps the panel's space in the layout, unlike the GONE used in the
                // failure branch.
                error.setVisibility(View.INVISIBLE);

                dialog.dismiss();

                // The first response entry supplies the profile id. apply writes it to storage in
                // the background, and the following requests use the in-memory field.
                sharedPSNId = result.get(0).getProfileId();

                SharedPreferences.Editor editor = PSNsharedpreferences.edit();
                editor.putString("PSN_ID", sharedPSNId);
                editor.apply();

                String psnUrl = "https://psn.service.example/api/psn/" + sharedPSNId;

                profileData(psnUrl);

                String trophiesUrl = String.format("https://psn.service.example/api/psn/%s/trophies", sharedPSNId);

                requestData(trophiesUrl);

                // The user id read in onCreate selects the user record that receives the new PSN
                // id.
                String psnIdUrl = String.format("https://api.service.example/api/user/%s", hanchuUserId);

                postHanchu(psnIdUrl);

            }
        }
    }

    /**
     * Parses the PUT response into errorModels and dismisses the shared progress dialog when it
     * finishes.
     */
    public class postHanchuTask extends AsyncTask<RequestPackage, String, List<ErrorModel>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<ErrorModel> doInBackground(RequestPackage... params) {

            String content = HttpManagerHandler.getData(params[0]);

            if (content != null) {

                errorModels = JsonParser.parseErrorResponse(content);
            }

            return errorModels;
        }

        @Override
        protected void onPostExecute(List<ErrorModel> result) {

            progress.dismiss();

            errorModels = result;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        AppsFlyerLib.onActivityResume(this);  // report onResume event

    }

    @Override
    public void onPause() {
        super.onPause();

        AppsFlyerLib.onActivityPause(this);  // report onPause event
    }

    @Override
    protected void onDestroy() {
        // A request still running must not keep this screen's dialogs open.
        if (progress != null) progress.dismiss();
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }
}
