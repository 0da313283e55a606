/*
 * Shows the orders where the signed-in user is the seller, fetched from the server by seller id.
 * onCreateView reads the stored token and user id, then starts a GameTask request when isOnline()
 * returns true, or shows only the network error panel otherwise. GameTask downloads the response
 * off the main thread, parses it with JsonParser.parseSales, and its onPostExecute shows the
 * generic error panel for a null result, sellerError for an empty list, or the list through
 * updateRecycler. onRefresh repeats the same request for pull-to-refresh.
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
import com.bradevik.hanchu.activities.adapters.SalesAdapter;
import com.bradevik.hanchu.core.ConstantsFragment;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.PurchasesModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;
import com.bradevik.hanchu.viewHandlers.tabs.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class SalesFragment extends ConstantsFragment implements SwipeRefreshLayout.OnRefreshListener {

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
     * Parsed sales. doInBackground writes this on a worker thread and onPostExecute writes it
     * again on the main thread; updateRecycler hands it to SalesAdapter.
     */
    List<PurchasesModel> purchasesModels;

    RelativeLayout error;
    /**
     * Panel shown when the request succeeds but returns no sales.
     */
    RelativeLayout sellerError;
    RelativeLayout networkError;
    Button networkSettings;



    SharedPreferences sharedpreferences;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Token attached to each request; an empty string when HANCHU_TOKEN holds nothing.
     */
    String TokenKey;
    /**
     * Seller id appended to the request path; with no stored id the path ends in the bare seller
     * segment.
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


        // The token must be read here, before sharedpreferences is pointed at the HANCHU_USER_ID
        // file below.
        sharedpreferences = getActivity().getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Two-column grid until data arrives, when updateRecycler replaces it with a vertical
        // LinearLayoutManager.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        error = (RelativeLayout) v.findViewById(R.id.error);
        sellerError = (RelativeLayout) v.findViewById(R.id.sellerError);
        networkSettings = (Button) v.findViewById(R.id.networkSettings);
        networkError = (RelativeLayout) v.findViewById(R.id.networkError);

        //get header and tab
        cardView = (CardView) v.findViewById(R.id.cardView);
        // Found in the host activity, not in v; each reference is null if the activity's layout
        // has no view with that id.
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


        // Without a connection the request is never started; networkError is the only panel left
        // visible and the progress bar is removed.
        if (isOnline()){
            progressBar.setVisibility(View.VISIBLE);
            requestData("https://api.marketplace.example/api/order/seller/" +  hanchuUserId);
        }else {
            networkError.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            sellerError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        networkSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user to the system wireless settings to enable a connection.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });


        return v;
    }

    /**
     * Packages a GET request for uri with the stored token and runs it on a new GameTask, since
     * each AsyncTask instance can be executed only once.
     */
    public void requestData(String uri) {
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);
        p.setToken(TokenKey);

        GameTask task = new GameTask();
        task.execute(p);
    }

    /**
     * Creates a fresh SalesAdapter over the current purchasesModels each time, so this must run
     * after onPostExecute has stored the new result.
     */
    protected void updateRecycler() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        SalesAdapter adapter = new SalesAdapter(purchasesModels);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onRefresh() {
        // Cleared later either in the offline branch below or at the end of onPostExecute.
        swipeRefreshLayout.setRefreshing(true);
        if (isOnline()){
            requestData("https://api.marketplace.example/api/order/seller/" +  hanchuUserId);

        }else {
            // Mirrors the offline state from onCreateView, but leaves the progress bar untouched.
            networkError.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            sellerError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Fetches sales in the background and maps the outcome to one visible panel on the main
     * thread.
     */
    public class GameTask extends AsyncTask<RequestPackage, String, List<PurchasesModel>> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<PurchasesModel> doInBackground(RequestPackage... params) {
            // When content is null, parsing is skipped and the earlier value of purchasesModels is
            // returned: null on a first load, or the last list after a previous success.
            String content = HttpManagerHandler.getData(params[0]);

            if (content != null){
                purchasesModels = JsonParser.parseSales(content);
            }

            return purchasesModels;
        }



        @Override
        protected void onPostExecute(List<PurchasesModel> result) {
            // INVISIBLE hides the bar but keeps its space in the layout.
            progressBar.setVisibility(View.INVISIBLE);
            purchasesModels = result;
            // For example, a null result shows error, an empty list shows sellerError, and a list
            // of 2 sales shows the RecyclerView filled by updateRecycler.
            if (result == null) {
                error.setVisibility(View.VISIBLE);
                sellerError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);

                recyclerView.setVisibility(View.GONE);
            } else if (purchasesModels.size() == 0){
                sellerError.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);

                recyclerView.setVisibility(View.GONE);
            }
            else {
                error.setVisibility(View.GONE);
                sellerError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);

                recyclerView.setVisibility(View.VISIBLE);
                updateRecycler();
            }

            // Reached on every branch, so the swipe indicator always stops once the request
            // completes.
            swipeRefreshLayout.setRefreshing(false);
        }
    }



}
