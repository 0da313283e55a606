/*
 * Shows the signed-in user's own game list in a two-column grid, loaded from the server by the
 * stored user id and token. onCreateView reads the token and user id from shared preferences and,
 * when online, calls requestData, which builds a GET RequestPackage and runs a new GameTask. The
 * task fetches and parses JSON off the UI thread, and its onPostExecute decides which of the
 * error, empty-library, network-error or list panels is visible. onRefresh and onResume repeat the
 * same request, and every task writes the shared gameModelList field. The add button opens the
 * title search screen and finishes the host activity.
 */
package com.bradevik.hanchu.activities.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.TitleSearchActivity;
import com.bradevik.hanchu.activities.adapters.LibraryAdapter;
import com.bradevik.hanchu.core.ConstantsFragment;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.GameModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment class for the current user's game library section
 */

public class MyGamesFragment extends ConstantsFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Latest parsed list. doInBackground replaces it only when the fetch returns content, so a
     * failed fetch hands onPostExecute the previous list, or null if no fetch has succeeded yet.
     */
    private List<GameModel> gameModelList;
    List<GameTask> gameTask;

    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    FloatingActionButton addTitle;

    /**
     * TokenKey and hanchuUserId come from two separate preference files in onCreateView and fall
     * back to the default passed to getString when nothing is stored.
     */
    String TokenKey, psnId, hanchuUserId;
    ProgressBar progressBar;

    TextView console;
    Spinner genreSpinner, platform, sortSpinner;
    Button trade, buy, psnLoginButton;

    ImageButton filter, reset, dotsImagefilter;
    CardView cardView;
    EditText email, password;
    RelativeLayout floatingButton, psnLoginLayout;

    RelativeLayout error, landingImage, networkError, menuBar;
    Button networkSettings;
    private SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences sharedpreferences;
    public MyGamesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameTask = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.igot_recycler_view, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // The token goes into every RequestPackage built by requestData, so it must be read before
        // the first requestData call below.
        sharedpreferences = getActivity().getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        // Two columns; updateRecycler installs a fresh manager of the same shape each time a
        // non-empty list arrives.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            // Hidden until a request starts; it is shown below only in the online branch and
            // hidden again in onPostExecute.
            progressBar.setVisibility(View.INVISIBLE);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);


        error = (RelativeLayout) rootView.findViewById(R.id.error);
        landingImage =(RelativeLayout) rootView.findViewById(R.id.landingImage);
        networkError = (RelativeLayout) rootView.findViewById(R.id.networkError);
        psnLoginLayout = (RelativeLayout) rootView.findViewById(R.id.psnLoginLayout);

        // floatingButton and menuBar are looked up in the host activity's layout rather than in
        // rootView, so they resolve only if the activity contains those ids.
        floatingButton = (RelativeLayout) getActivity().findViewById(R.id.floatingButton);
        addTitle = (FloatingActionButton) rootView.findViewById(R.id.addTitle);
        menuBar = (RelativeLayout) getActivity().findViewById (R.id.menuBar);

        psnLoginButton = (Button) rootView.findViewById(R.id.psnLoginButton);
        networkSettings = (Button) rootView.findViewById(R.id.networkSettings);

        // The preferences field is reused for a second file; the user id read here becomes the
        // last path segment of the owner URL.
        sharedpreferences = getActivity().getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");

        // Online: the spinner stays up until GameTask.onPostExecute hides it. Offline: no request
        // is made and only the network error panel is left visible.
        if (isOnline()) {
            progressBar.setVisibility(View.VISIBLE);
            requestData("https://api.tradeapp.example/api/item/owner/"+hanchuUserId);
        } else {
            networkError.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }

        networkSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Coming back from the system wireless settings resumes the fragment, and onResume
                // then requests the list again if the device is now online.
                Intent dialogIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(dialogIntent);
            }
        });

        addTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The host activity is finished right after the search screen starts, so it is no
                // longer on the back stack behind it.
                Intent i = new Intent(getActivity(), TitleSearchActivity.class);
                getActivity().startActivity(i);
                getActivity().finish();

            }
        });
        return rootView;
    }

    //Method to make request for DATA/INFO/STRING
    public void requestData (String uri) {
        //Create Request Package object/body and add the info needed
        RequestPackage requestPackage = new RequestPackage();
        // A new package and a new GameTask are built on every call, because an AsyncTask instance
        // can be executed only once.
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);

        //execute request to retrieve DATA from the server, runs in background and result is handled in onPostExecute
        GameTask task = new GameTask();
        // Overlapping calls, such as the ones from onCreateView and onResume, each run their own
        // task, and each task's onPostExecute updates the panels when it finishes.
        task.execute(requestPackage);
    }

    /**
     * Called only from onPostExecute when the list is non-empty. It builds a new LibraryAdapter
     * over gameModelList instead of updating an existing adapter.
     */
    protected void updateRecycler(){
        //Create instance of adapter and assign to recyclerview to display game list
        layoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(layoutManager);
        LibraryAdapter adapter = new LibraryAdapter(gameModelList);
        recyclerView.setAdapter(adapter);

    }
    //flow designed for error handling and to collaborate with progress bar display to send, retrieve and parse JSON formatted data
    public class GameTask extends AsyncTask<RequestPackage, String, List<GameModel>> {


        @Override
        protected void onPreExecute() {
        }

        //Get the JSON via server call from request manager and parse it, else keep the previous list
        @Override
        protected List<GameModel> doInBackground(RequestPackage... params) {
            // Blocks on the network on the background thread; a null result is treated as a failed
            // fetch.
            String content = HttpManagerHandler.getData(params[0]);
            if (content != null) {
                // This write to the fragment field happens off the UI thread, before onPostExecute
                // stores the same list again.
                gameModelList = JsonParser.parseGame(content);

            }
            return gameModelList;
        }

        @Override

        //Info to be updated on UI thread
        protected void onPostExecute(List<GameModel> gameModelList) {
            // Both indicators are cleared first, so the spinner and the pull-to-refresh animation
            // stop whichever panel is shown next.
            progressBar.setVisibility(View.INVISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            MyGamesFragment.this.gameModelList = gameModelList;

            // Null when this fetch failed and no earlier fetch left a list, or when parseGame
            // returned null.
            if (gameModelList == null) {
                error.setVisibility(View.VISIBLE);
                networkError.setVisibility(View.GONE);
                landingImage.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                //Set Empty response if there are no values
            } else if (MyGamesFragment.this.gameModelList.size() == 0){
                landingImage.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {

                //Show list if data is successfully retrieved and loaded
                error.setVisibility(View.GONE);
                landingImage.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                updateRecycler();
            }

        }
    }

    //refresh data upon swipe
    @Override
    public void onRefresh() {
        // The indicator is cleared either by onPostExecute or by the offline branch below, so
        // every path stops it.
        swipeRefreshLayout.setRefreshing(true);

        if (isOnline()) {
            requestData("https://api.tradeapp.example/api/item/owner/" + hanchuUserId);
        } else {
            networkError.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);

        }
    }

    /**
     * Runs on the first resume and on every return to the screen, including from wireless
     * settings, but unlike onCreateView it does not show the progress bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        // This request runs on every resume while online, including the first one right after
        // onCreateView has already requested the same data, so the list is fetched twice on open.
        if (isOnline()) {
            requestData("https://api.tradeapp.example/api/item/owner/" + hanchuUserId);
        }
    }

}
