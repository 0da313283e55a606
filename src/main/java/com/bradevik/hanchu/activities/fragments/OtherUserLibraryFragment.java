/*
 * Shows another user's game list in a two-column grid for a seller id passed in the launching
 * intent's extras or, after recreation, in the saved state. onCreateView reads the token from
 * shared preferences and the seller id, then, when online, calls requestData, which runs a
 * GameTask that fetches and parses JSON off the UI thread. onPostExecute either shows the error
 * panel or builds a GameAdapter over the result. onSaveInstanceState stores the seller id and
 * picture so a recreated fragment reads them from the bundle instead of the extras. Swipe refresh
 * repeats the same request.
 */
package com.bradevik.hanchu.activities.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.adapters.GameAdapter;
import com.bradevik.hanchu.core.ConstantsFragment;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.GameModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;
import com.bradevik.hanchu.viewHandlers.tabs.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment class for another user's library section
 */

public class OtherUserLibraryFragment extends ConstantsFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Latest parsed list. A failed fetch leaves it unchanged, so onPostExecute receives the
     * previous list, or null if no fetch has succeeded yet.
     */
    private List<GameModel> gameModelList;
    List<GameTask> gameTask;
    CardView cardView;

    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;

    /**
     * Both seller values are read in onCreateView and written back in onSaveInstanceState; the id
     * forms the last path segment of the owner URL.
     */
    String TokenKey, SellerIdFromGameProfile, SellerPicFromGameProfile;
    ProgressBar progressBar;
    RelativeLayout error, networkError, menuBar;
    Button networkSettings;
    private SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences sharedpreferences;
    SlidingTabLayout tabs;
    ViewPager viewPager;
    ProgressDialog progress;
    Toolbar toolBar;

    public OtherUserLibraryFragment() {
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

        View rootView = inflater.inflate(R.layout.game_list_recycler_view, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Read before requestData runs, because every RequestPackage carries this token.
        sharedpreferences = getActivity().getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);


        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        error = (RelativeLayout) rootView.findViewById(R.id.error);
        networkError = (RelativeLayout) rootView.findViewById(R.id.networkError);
        // menuBar, toolBar, tabs and viewPager are looked up in the host activity's layout, not in
        // rootView.
        menuBar = (RelativeLayout) getActivity().findViewById (R.id.menuBar);
        toolBar = (Toolbar) getActivity().findViewById(R.id.toolBar);

        error = (RelativeLayout) rootView.findViewById(R.id.error);
        tabs = (SlidingTabLayout) getActivity().findViewById(R.id.tabs);
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        networkSettings = (Button) rootView.findViewById(R.id.networkSettings);
        cardView = (CardView) rootView.findViewById(R.id.cardView);

        //Read the seller ID and picture from the intent extras or the saved state
        if (savedInstanceState == null) {
            // These are the extras of the host activity's intent, which is how the launching
            // screen passes the seller.
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras == null) {
                SellerIdFromGameProfile = null;
                SellerPicFromGameProfile = null;
            } else {
                SellerIdFromGameProfile = extras.getString("SellerIdFromGameProfile");
                SellerPicFromGameProfile = extras.getString("SellerPicFromGameProfile");

            }
        } else {
            // Written by onSaveInstanceState below.
            SellerIdFromGameProfile= (String) savedInstanceState.getSerializable("SellerIdFromGameProfile");
            // Values stored with putString are read back through getSerializable because String is
            // Serializable and the keys match; the cast restores the String type.
            SellerPicFromGameProfile = (String) savedInstanceState.getSerializable("SellerPicFromGameProfile");
        }


        // Online: the spinner stays until onPostExecute hides it. Offline: no request is made and
        // the network error panel is shown.
        if (isOnline()) {
            progressBar.setVisibility(View.VISIBLE);
            requestData("https://api.tradeapp.example/api/item/owner/"+SellerIdFromGameProfile);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            error.setVisibility(View.GONE);
            networkError.setVisibility(View.VISIBLE);
        }

        networkSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent dialogIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(dialogIntent);
            }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreateView's saved-state branch, or a recreated
        // fragment loses the seller.
        outState.putString("SellerIdFromGameProfile", SellerIdFromGameProfile);
        outState.putString("SellerPicFromGameProfile", SellerPicFromGameProfile);
    }

    //Method to make request for DATA/INFO/STRING
    public void requestData (String uri) {
        //Create Request Package object/body and add the info needed
        RequestPackage requestPackage = new RequestPackage();
        // Each call builds a new package and a new GameTask, since an AsyncTask instance runs only
        // once.
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);

        //execute request to retrieve DATA from the server, runs in background and result is handled in onPostExecute
        GameTask task = new GameTask();
        task.execute(requestPackage);
    }

    protected void updateRecycler(){
        //Create instance of adapter and assign to recyclerview to display game list
        layoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(layoutManager);
        // Uses GameAdapter, where MyGamesFragment uses LibraryAdapter for the same list type.
        GameAdapter adapter = new GameAdapter(gameModelList);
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
                // Blocks on the network on the background thread; a null result counts as a failed
                // fetch.
                String content = HttpManagerHandler.getData(params[0]);
                if (content != null) {
                    gameModelList = JsonParser.parseGame(content);

                }
                // Returns either the fresh parse or the list left by an earlier fetch.
                return gameModelList;
            }

            @Override

            //Info to be updated on UI thread
            protected void onPostExecute(List<GameModel> gameModelList) {
                progressBar.setVisibility(View.INVISIBLE);
                OtherUserLibraryFragment.this.gameModelList = gameModelList;

                // There is no separate empty-list panel here: an empty list goes to updateRecycler
                // and shows an empty grid.
                if (gameModelList == null) {
                    error.setVisibility(View.VISIBLE);
                } else {
                    error.setVisibility(View.GONE);
                    updateRecycler();
                }
                // Cleared on both branches, after the panels are set.
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        //refresh data upon swipe
        @Override
        public void onRefresh() {
            // The panels are reset before the request; SwipeRefreshLayout shows its own indicator
            // during the swipe, so it is not set to refreshing here.
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            networkError.setVisibility(View.GONE);
        if (isOnline()) {
            requestData("https://api.tradeapp.example/api/item/owner/" + SellerIdFromGameProfile);
        } else {
            networkError.setVisibility(View.VISIBLE);
            // Offline, no task will run onPostExecute, so the indicator is stopped here.
            swipeRefreshLayout.setRefreshing(false);
        }
        }

}
