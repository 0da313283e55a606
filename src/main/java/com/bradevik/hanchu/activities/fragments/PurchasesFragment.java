/*
 * Shows the signed-in user's purchase orders, fetched from the server by buyer id. onCreateView
 * reads a token and a user id from two SharedPreferences files, then either starts a GameTask GET
 * request or, when isOnline() returns false, shows only the network error panel. GameTask
 * downloads and parses the response off the main thread, and its onPostExecute shows exactly one
 * outcome: the generic error panel for a null result, the purchase error panel for an empty list,
 * or the list itself through updateRecycler. Pull-to-refresh reruns the same request through
 * onRefresh.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RecyclerViewScrollListener;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.adapters.PurchasesAdapter;
import com.bradevik.hanchu.core.ConstantsFragment;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.PurchasesModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;
import com.bradevik.hanchu.viewHandlers.tabs.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class PurchasesFragment extends ConstantsFragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;

    List<GameTask> gameTask;

    TextView console;
    Button cart;
    Button buy;
    ImageButton reset;
    LinearLayout userProfilePicLayout;
    NetworkImageView userProfilePic;

    RelativeLayout menuBar;
    Toolbar toolBar;
    SlidingTabLayout tabs;
    ViewPager viewPager;
    LinearLayout followLayout;

    Spinner platform;
    Spinner sortSpinner;
    Spinner genreSpinner;

    private int mLastSpinnerPosition = 0;

    ImageButton dotsImagefilter;
    Button moreButton;
    ProgressDialog progress;

    ProgressBar progressBar;

    CardView cardView;
    CardView filterCardView;

    /**
     * Parsed purchases. doInBackground writes this on a worker thread and onPostExecute writes it
     * again on the main thread; updateRecycler builds its adapter from it, so it must hold the
     * latest result before that call.
     */
    List<PurchasesModel> purchasesModels;

    RelativeLayout error;
    RelativeLayout purchaseError;
    RelativeLayout networkError;
    Button networkSettings;

    SharedPreferences sharedpreferences;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Token sent with every request, read once in onCreateView; it is an empty string when nothing
     * is stored under HANCHU_TOKEN.
     */
    String TokenKey;
    /**
     * Buyer id appended to the request path; an empty stored value leaves the path ending in the
     * bare buyer segment.
     */
    String hanchuUserId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameTask = new ArrayList<GameTask>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.game_list_recycler_view, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // The sharedpreferences field is reassigned to the user-id file further down, so the token
        // has to be read from it here first.
        sharedpreferences = getActivity().getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Starts as a two-column grid; updateRecycler swaps in a single-column LinearLayoutManager
        // once data arrives.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        error = (RelativeLayout) v.findViewById(R.id.error);
        purchaseError = (RelativeLayout) v.findViewById(R.id.purchaseError);
        networkError = (RelativeLayout) v.findViewById(R.id.networkError);
        networkSettings = (Button) v.findViewById(R.id.networkSettings);


        //get header and tab
        cardView = (CardView) v.findViewById(R.id.cardView);
        // These views are looked up in the host activity rather than in v, so each is null if the
        // activity's layout lacks that id.
        menuBar = (RelativeLayout) getActivity().findViewById(R.id.menuBar);
        toolBar =(Toolbar) getActivity().findViewById(R.id.toolBar);
        tabs = (SlidingTabLayout) getActivity().findViewById(R.id.tabs);
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        followLayout = (LinearLayout) getActivity().findViewById(R.id.followLayout);
        userProfilePicLayout = (LinearLayout) getActivity().findViewById(R.id.userProfilePicLayout);
        userProfilePic = (NetworkImageView) getActivity().findViewById(R.id.userProfilePic);

        //get user Id
        sharedpreferences = getActivity().getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");

        recyclerView.addOnScrollListener(new RecyclerViewScrollListener() {
            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {
            }
        });

        // Offline, every panel except networkError is hidden, so the user sees one clear state
        // instead of an empty list under a spinner.
        if (isOnline()){
            progressBar.setVisibility(View.VISIBLE);
            requestData("https://api.marketplace.example/api/order/buyer/" +  hanchuUserId);
        }else {
            networkError.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            purchaseError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        networkSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system wireless settings screen so the user can turn on a connection.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });

        return v;
    }


    /**
     * Wraps the uri, the GET method and the stored token in a RequestPackage. Each call creates a
     * fresh GameTask because an AsyncTask instance can be executed only once.
     */
    public void requestData(String uri) {
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);
        p.setToken(TokenKey);

        GameTask task = new GameTask();
        task.execute(p);
    }

    protected void updateRecycler() {
        // Builds a new adapter over the current purchasesModels on every call rather than updating
        // an existing one, so the list always reflects the latest fetch.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        PurchasesAdapter adapter = new PurchasesAdapter(purchasesModels);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onRefresh() {
        // The spinner is cleared again either below for the offline case or at the end of
        // onPostExecute once the request finishes.
        swipeRefreshLayout.setRefreshing(true);
        if (isOnline()){
            requestData("https://api.marketplace.example/api/order/buyer/" +  hanchuUserId);

        }else {
            // Same offline state as in onCreateView, except the progress bar is left as it is.
            networkError.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            purchaseError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs one GET request in the background and turns the result into one of three screen states
     * on the main thread.
     */
    public class GameTask extends AsyncTask<RequestPackage, String, List<PurchasesModel>> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<PurchasesModel> doInBackground(RequestPackage... params) {
            // A null response skips parsing, so the method returns whatever purchasesModels
            // already held: null on the first load, or the previous list after an earlier success.
            String content = HttpManagerHandler.getData(params[0]);

            if (content != null){
                purchasesModels = JsonParser.parsePurchases(content);
            }

            return purchasesModels;
        }



        @Override
        protected void onPostExecute(List<PurchasesModel> result) {
            // INVISIBLE rather than GONE keeps the bar's space in the layout.
            progressBar.setVisibility(View.INVISIBLE);
            purchasesModels = result;
            // Chooses the state from the result: null shows error, a list of size 0 shows
            // purchaseError, and a list of, say, 3 orders makes the RecyclerView visible and fills
            // it through updateRecycler.
            if (result == null) {
                error.setVisibility(View.VISIBLE);
                purchaseError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else if (purchasesModels.size() == 0){
                purchaseError.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
            else {
                error.setVisibility(View.GONE);
                purchaseError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                updateRecycler();
            }

            // Runs after every branch, so both the initial load and a pull-to-refresh end with the
            // refresh indicator cleared.
            swipeRefreshLayout.setRefreshing(false);
        }
    }



}
