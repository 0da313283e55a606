/*
 * Shows the PSN profile header and trophy list for an id passed in by the launching intent, not
 * the user's own stored id. onCreate reads the token and ids from preferences. It then takes the
 * viewed id from the intent extras on a first launch, or from the saved state after recreation,
 * and onSaveInstanceState writes it back under the same key. With a non-empty id it starts the
 * profile and trophy tasks, which share psnModelList and the progress dialog as in PSNActivity.
 * With no id, nothing is requested and no panel visibility is changed, so the layout's defaults
 * stay.
 */
package com.bradevik.hanchu.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.bradevik.hanchu.models.PSNModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.List;

public class PSNStoryActivity extends ConstantsAppCompact{

    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;

    String TokenKey;
    SharedPreferences sharedpreferences;

    String PSNName;
    String sharedPSNId;
    /**
     * Id of the profile being viewed; every request URL in this class is built from this field.
     */
    String PSNIdFromStory;

    String hanchuUserId;

    private List<PSNModel> psnModelList;

    /**
     * Shown by psnTask and dismissed by whichever task finishes with a result, so profileTask
     * depends on psnTask having created it.
     */
    ProgressDialog progress;

    RecyclerView.LayoutManager layoutManager;

    CoordinatorLayout coordinatorLayout;

    NetworkImageView avatar;

    CollapsingToolbarLayout collapsingToolbar;

    RelativeLayout mainLayout;

    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

    RelativeLayout error, networkError;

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


        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN","");

        sharedpreferences = getSharedPreferences("PSN_ID", Context.MODE_PRIVATE);
        sharedPSNId = sharedpreferences.getString("PSN_ID","");

        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID","");

        avatar = (NetworkImageView)findViewById(R.id.avatar);

        mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);

        error = (RelativeLayout)findViewById(R.id.error);

        networkError = (RelativeLayout)findViewById(R.id.networkError);

        // A fresh launch reads the intent, and a missing extras bundle leaves the id null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                PSNIdFromStory= null;
            } else {
                PSNIdFromStory= extras.getString("PSNIdFromStory");
            }
        } else {
            // Stored with putString in onSaveInstanceState and read back here with
            // getSerializable; a String is Serializable, so the cast holds.
            PSNIdFromStory= (String) savedInstanceState.getSerializable("PSNIdFromStory");
        }
        // Null and empty both skip loading. isOnline is not consulted here, so an offline start
        // still launches both tasks.
        if (PSNIdFromStory != null && !PSNIdFromStory.equals("")){

            String psnUrl = "https://psn.service.example/api/psn/" + PSNIdFromStory;

            profileData(psnUrl);

            String trophiesUrl = String.format("https://psn.service.example/api/psn/%s/trophies", PSNIdFromStory);

            requestData(trophiesUrl);

        }
    }

    @Override
    protected boolean isOnline() {

        // A null active network counts as offline, while a network that is still connecting counts
        // as online.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Rebuilds the layout manager and adapter from psnModelList on every call instead of updating
     * an existing adapter.
     */
    protected void updateRecycler(){

        // use LinearLayoutManager for recyclerView
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        PSNAdapter adapter = new PSNAdapter(psnModelList);

        recyclerView.setAdapter(adapter);

    }

    /**
     * Trophy request for the viewed id; psnTask shows the progress dialog and fills the list.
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
     * Profile header request; profileTask sets the avatar and toolbar title but shows no dialog of
     * its own.
     */
    public void profileData(String uri)  {

        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);
        p.setToken(TokenKey);

        profileTask task = new profileTask();
        task.execute(p);
    }

    public class psnTask extends AsyncTask<RequestPackage, String, List<PSNModel>> {

        @Override
        protected void onPreExecute() {
            // new dialog
            progress = ProgressDialog.show(PSNStoryActivity.this, "",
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

            // Dismissed on both outcomes, closing the dialog opened in onPreExecute.
            progress.dismiss();

            // A null result swaps the list panel for the error panel.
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

            // A null result leaves the header untouched. Only the first entry is read, so the
            // profile list is expected to hold at least one item.
            if (result != null){

                // Dismisses the dialog that the trophy task started alongside this one has shown.
                progress.dismiss();

                avatar.setImageUrl(result.get(0).getAvatarUrl(),imageLoader);

                PSNName = result.get(0).getOnlineId();

                // The online id is upper-cased for the collapsing toolbar title.
                collapsingToolbar.setTitle(PSNName.toUpperCase());

            }

        }
    }

    /**
     * Keeps the story's PSN id for the recreated screen, which reads it back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PSNIdFromStory", PSNIdFromStory);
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
        // A trophy request still running must not keep this screen's progress dialog open.
        if (progress != null) progress.dismiss();
        super.onDestroy();
    }
}
