/*
 * Shows a user's trophies in a two-column grid, or a login form when no profile id is stored.
 * onCreateView reads the app token and the stored profile id from two preference files, then shows
 * the login form, requests trophies, or shows the network error panel. PSNLoginTask posts the
 * entered email and password; on success it stores the returned profile id and calls requestData.
 * requestData runs PSNTask, whose onPostExecute shows a general error panel, an empty-result panel
 * or the grid. The fragment and its tasks share psnListItem and psnResponseListItems, which are
 * assigned on background threads.
 */
package com.bradevik.hanchu.activities.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.adapters.PSNLoginAdapter;
import com.bradevik.hanchu.core.ConstantsFragment;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.PSNModel;
import com.bradevik.hanchu.models.PSNResponseModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class PSNFragment extends ConstantsFragment {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    RelativeLayout error, networkError, menuBar, psnLoginLayout, psnError, floatingButton;
    Button networkSettings, psnLoginButton;
    EditText email, password;
    ImageButton filter;
    private List<PSNModel> psnListItem;
    private List<PSNResponseModel> psnResponseListItems;
    List<PSNTask> psnTasks;
    SharedPreferences sharedpreferences;
    String TokenKey,sharedPSNId;
    final Context context=getActivity();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        psnTasks = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.psn_fragment_recycler_view, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        sharedpreferences = getActivity().getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        // An empty string when no token is stored; it is attached to both the login and the trophy
        // requests.
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        floatingButton = (RelativeLayout) getActivity().findViewById(R.id.floatingButton);
        error = (RelativeLayout) view.findViewById(R.id.error);
        psnError = (RelativeLayout) view.findViewById(R.id.psnError);
        networkError = (RelativeLayout) view.findViewById(R.id.networkError);
        psnLoginLayout = (RelativeLayout) view.findViewById(R.id.psnLoginLayout);
        menuBar = (RelativeLayout) getActivity().findViewById(R.id.menuBar);
        psnLoginButton = (Button) view.findViewById(R.id.psnLoginButton);
        networkSettings = (Button) view.findViewById(R.id.networkSettings);

        // From here sharedpreferences refers to the "PSN_ID" file, so the editor used after login
        // writes the profile id there.
        sharedpreferences = getActivity().getSharedPreferences("PSN_ID", Context.MODE_PRIVATE);
        sharedPSNId = sharedpreferences.getString("PSN_ID", "");


        // An empty profile id means no login has been stored yet.
        if (sharedPSNId.isEmpty()) {
            psnLoginLayout.setVisibility(View.VISIBLE);
        }
        email = (EditText) view.findViewById(R.id.email);
        password = (EditText) view.findViewById(R.id.password);
        psnLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The request goes to the login endpoint each time the button is pressed; nothing
                // stops a second press while one request is still running.
                PSNLogin("https://psnapi.storefront.example/api/psn/login");

            }
        });

        // Three cases: online with no stored id shows the login form, online with an id fetches
        // trophies, and offline shows only the network error panel.
        if (isOnline() && sharedPSNId.isEmpty()) {
            psnLoginLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            psnError.setVisibility(View.GONE);
            networkError.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        else if (isOnline()) {
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            psnError.setVisibility(View.GONE);
            networkError.setVisibility(View.GONE);
            psnLoginLayout.setVisibility(View.GONE);
            // The stored id is inserted into the path; for example, an id of "abc" requests
            // .../psn/abc/trophies.
            requestData("https://psnapi.storefront.example/api/psn/" + sharedPSNId + "/trophies");
        } else {

            networkError.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            psnError.setVisibility(View.GONE);
            psnLoginLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        networkSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system wireless settings screen.
                Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Reads both fields when the button is pressed and sends them as POST parameters together with
     * the app token.
     */
    public void PSNLogin(String uri) {
        String emailText = email.getText().toString();
        String passwordText = password.getText().toString();
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("POST");
        requestPackage.setUri(uri);
        requestPackage.setParam("email", emailText);
        requestPackage.setParam("password", passwordText);
        requestPackage.setToken(TokenKey);
        PSNLoginTask task = new PSNLoginTask();
        task.execute(requestPackage);
    }

    public void requestData(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);
        PSNTask task = new PSNTask();
        task.execute(requestPackage);
    }


    /**
     * A fresh layout manager and adapter over psnListItem replace the current ones, so the grid
     * starts from the top.
     */
    protected void updateRecycler() {
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        PSNLoginAdapter adapter = new PSNLoginAdapter(psnListItem);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public class PSNTask extends AsyncTask<RequestPackage, String, List<PSNModel>> {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<PSNModel> doInBackground(RequestPackage... params) {

            // If the request fails, this returns whatever psnListItem already held: null if no
            // request has succeeded yet, otherwise the previous list.
            String content = HttpManagerHandler.getData(params[0]);
            if (content != null) {
                psnListItem = JsonParser.parsePSN(content);
            }
            return psnListItem;
        }

        @Override
        protected void onPostExecute(List<PSNModel> result) {

            progressBar.setVisibility(View.INVISIBLE);
            psnListItem = result;
            // Null shows the general error panel; an empty list shows the trophy-specific panel;
            // otherwise the grid is shown and rebuilt.
            if (result == null) {
                error.setVisibility(View.VISIBLE);
                psnError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);

            } else if (psnListItem.size() == 0) {
                psnError.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);

            } else {
                error.setVisibility(View.GONE);
                psnError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                updateRecycler();

            }

        }
    }


    public class PSNLoginTask extends AsyncTask<RequestPackage, String, List<PSNResponseModel>> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, so the spinner is visible for the whole
            // login.
            progressBar.setVisibility(View.VISIBLE);

        }


        @Override
        protected List<PSNResponseModel> doInBackground(RequestPackage... params) {

            String content = HttpManagerHandler.getData(params[0]);
            if (content != null) {
                psnResponseListItems = JsonParser.parsePSNResponse(content);
            }
            // Like PSNTask, a failed request returns the previous value of psnResponseListItems,
            // which is null before any successful login.
            return psnResponseListItems;
        }

        @Override
        protected void onPostExecute(List<PSNResponseModel> result) {

            progressBar.setVisibility(View.INVISIBLE);

            psnResponseListItems = result;
            // Null leaves the login form on screen and only shows a toast.
            if (result == null) {
                error.setVisibility(View.GONE);
                // Once the user has left the screen there is no activity to show the toast in.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Invalid Login, Please Try Again", Toast.LENGTH_LONG).show();
                }
            } else {
                psnLoginLayout.setVisibility(View.GONE);
                error.setVisibility(View.INVISIBLE);
                // The profile id is read from the first element of the reply.
                sharedPSNId = result.get(0).getProfileId();

                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("PSN_ID", sharedPSNId);
                // apply writes in the background; the next onCreateView reads the saved id and
                // skips the login form.
                editor.apply();
                // Trophies are fetched right after login; PSNTask then hides the spinner again and
                // chooses which panel to show.
                requestData("https://psnapi.storefront.example/api/psn/" + sharedPSNId + "/trophies");

            }

        }
    }
}
