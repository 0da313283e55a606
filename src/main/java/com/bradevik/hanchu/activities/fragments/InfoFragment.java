/*
 * Lists the user's notification alerts in a vertical list fetched from the server. onCreate reads
 * the user id, and onCreateView reads the token; if the device is online it shows the progress bar
 * and calls requestData, which runs an ActionTask with a GET RequestPackage. The task fetches and
 * parses in the background, and onPostExecute then shows the error panel, the empty-actions panel
 * or the list; for the list, updateRecycler builds a fresh InfoAdapter. Pull-to-refresh repeats
 * the same request, and alertModels is the list shared by the task and the adapter.
 */
package com.bradevik.hanchu.activities.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.core.ConstantsFragment;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.AlertModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;
import com.bradevik.hanchu.viewHandlers.RoundedNetworkImageView;

import java.util.List;

public class InfoFragment extends ConstantsFragment implements SwipeRefreshLayout.OnRefreshListener {

    SharedPreferences sharedpreferences;
    String TokenKey, hanchuUserId;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    ProgressBar progressBar;
    /**
     * Three status panels shown one at a time: each branch that shows one hides the other two and
     * the list.
     */
    RelativeLayout error, actionError, networkError;
    ProgressDialog progress;
    List<AlertModel> alertModels;
    RoundedNetworkImageView userProfilePic;
    String imageUrl;
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();
    private SwipeRefreshLayout swipeRefreshLayout;

    // Network settings button
    Button networkSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the User's id from Shared Preferences
        sharedpreferences=getActivity().getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        // Read once per fragment instance in onCreate, before any view exists; a missing entry
        // gives the empty default.
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID","");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_recycler_view, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        sharedpreferences=getActivity().getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE); //Here "HANCHU TOKEN" is the name of file, that will store token
        // Unlike the user id, the token is re-read on every view creation.
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN","");
        // Single-column vertical list, one alert per row.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        error = (RelativeLayout) view.findViewById(R.id.error);
        actionError = (RelativeLayout) view.findViewById(R.id.actionError);
        networkError = (RelativeLayout) view.findViewById(R.id.networkError);
        networkSettings = (Button) view.findViewById(R.id.networkSettings);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // When offline, no request is sent and only the network panel with its settings button is
        // visible.
        if (isOnline()) {
            progressBar.setVisibility(View.VISIBLE);
            requestData("https://api.gamestore.example/api/notification/user/info/" + hanchuUserId);
        } else {
            networkError.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            actionError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }

        // Opens the system wireless settings; nothing reloads on return, so the user must pull to
        // refresh.
        networkSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        if (isOnline()) {
            requestData("https://api.gamestore.example/api/notification/user/info/" + hanchuUserId);
        } else {
            networkError.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            actionError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    // Update the recycler view
    protected void updateRecycler() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        InfoAdapter adapter = new InfoAdapter(alertModels);
        recyclerView.setAdapter(adapter);
    }

    // Send request for data to the server
    public void requestData(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);

        ActionTask task = new ActionTask();
        task.execute(requestPackage);
    }

    // Internal class - InfoAdapter
    public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ViewHolder> {
        private List<AlertModel> alertModels;

        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView id, order, action, message;

            public ViewHolder(View itemView) {
                super(itemView);
                id = (TextView) itemView.findViewById(R.id.id);
                order = (TextView) itemView.findViewById(R.id.order);
                action = (TextView) itemView.findViewById(R.id.action);
                message = (TextView) itemView.findViewById(R.id.message);
            }
        }

        public InfoAdapter(List<AlertModel> alertModels) {
            this.alertModels = alertModels;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.alerts_listing, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            AlertModel alertModel = alertModels.get(position);

            viewHolder.id.setText(alertModel.get_id());
            viewHolder.order.setText(alertModel.getOrder());
            viewHolder.message.setText(alertModel.getMessage());
        }

        @Override
        public int getItemCount() {
            // The adapter is created only in updateRecycler, which onPostExecute calls just for a
            // non-null, non-empty list.
            return alertModels.size();
        }
    }

    ////////////////////////////////////////////// Internal class - ActionTask //////////////////////////////////////////////
    public class ActionTask extends AsyncTask<RequestPackage, String, List<AlertModel>> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<AlertModel> doInBackground(RequestPackage... params) {
            String content = HttpManagerHandler.getData(params[0]);
            // When getData returns null the field keeps its old value, so a failed refresh after a
            // good load returns the previous alerts, while a failure on the first load returns
            // null and shows the error panel.
            if (content != null) {
                alertModels = JsonParser.parseAlerts(content);
            }

            return alertModels;
        }

        @Override
        protected void onPostExecute(List<AlertModel> result) {
            progressBar.setVisibility(View.INVISIBLE);
            alertModels = result;

            // Null shows the generic error panel, an empty list shows the empty-actions panel, and
            // anything else shows the list; the swipe spinner is stopped after whichever branch
            // runs.
            if (result == null) {
                error.setVisibility(View.VISIBLE);
                actionError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else if (alertModels.size() == 0) {
                actionError.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                error.setVisibility(View.GONE);
                actionError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                updateRecycler();
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
