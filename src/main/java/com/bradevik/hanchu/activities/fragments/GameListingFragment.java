/*
 * Shows recommended games from a remote API in a two-column grid, one page of 10 at a time, with
 * pull-to-refresh and an offline panel that links to system settings. On view creation it reads a
 * stored token and its expiry from shared preferences. If online and the expiry is unset or past,
 * it posts a login request, and AuthKeyTask stores the new token and expiry and then asks for page
 * 1 again. GameTask loads page 1 and resets paging; scrolling near the end runs LoadMoreGameTask,
 * which appends the next page to contentList and swaps in a new adapter after a delay. The loading
 * flag gates paging, and every task's onPostExecute runs on the main thread and changes these
 * shared fields.
 */
package com.bradevik.hanchu.activities.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import com.facebook.AccessToken;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.adapters.GameAdapter;
import com.bradevik.hanchu.core.ConstantsFragment;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.handlers.LoginHttpManagerHandler;
import com.bradevik.hanchu.models.GameModel;
import com.bradevik.hanchu.models.RegisterModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;
import com.bradevik.hanchu.viewHandlers.tabs.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GameListingFragment extends ConstantsFragment implements SwipeRefreshLayout.OnRefreshListener{



    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    /**
     * Replaced by each background parse and by GameTask's result; updateRecycler builds its
     * adapter from this list.
     */
    private List<GameModel> gameModelList;
    private SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar, loadMoreProgress;
    String Token, TokenKey, facebookId, facebookName, facebookEmail;
    GameAdapter adapter;
    RelativeLayout error, menuBar, networkError, gameImageLayout;
    Button networkSettings;
    CardView cardView;
    /**
     * Every item shown so far: GameTask resets it to a copy of page 1, and each non-empty
     * load-more page is appended.
     */
    List<GameModel> contentList = new ArrayList<>();
    List<GameTask> gameTask;
    List<RegisterModel> tokenModels;
    /**
     * Page number last requested: set to 1 once page 1 arrives and raised by one before each
     * load-more request.
     */
    int currentPage, lastVisibleItem, totalItemCount, visibleItemCount;
    SharedPreferences sharedpreferences,expirySharedPreferences;
    SharedPreferences fbEmailSharedpref, fbNameSharedpref, fbIdSharedpref;
    SlidingTabLayout tabs;
    ViewPager viewPager;
    Toolbar toolBar;


    private int previousTotal = 0;
    /**
     * How close to the end the last visible item must be to fetch more: with 10 items, showing
     * index 9 triggers it (10 <= 9 + 1).
     */
    private int visibleThreshold = 1;
    /**
     * Starts true so scrolling cannot page before page 1 has loaded; true again while a page is in
     * flight.
     */
    private boolean loading = true;



    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        gameTask = new ArrayList<GameTask>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.game_list_recycler_view, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // This adapter is not attached here; the grid gets its adapter in updateRecycler once page
        // 1 arrives.
        adapter = new GameAdapter(gameModelList, recyclerView);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        error = (RelativeLayout)view.findViewById(R.id.error);
        networkError = (RelativeLayout)view.findViewById(R.id.networkError);
        menuBar = (RelativeLayout)getActivity().findViewById(R.id.menuBar);
        loadMoreProgress = (ProgressBar)view.findViewById(R.id.loadMoreProgress);
        toolBar = (Toolbar) getActivity().findViewById(R.id.toolBar);
        tabs = (SlidingTabLayout) getActivity().findViewById(R.id.tabs);
        viewPager = (ViewPager)getActivity().findViewById(R.id.viewPager);
        networkSettings = (Button)view.findViewById(R.id.networkSettings);
        cardView = (CardView)view.findViewById(R.id.cardView);
        gameImageLayout = (RelativeLayout)getActivity().findViewById(R.id.gameImageLayout);

        // Each value sits in its own preferences file under a key equal to the file name; a
        // missing value reads as the given default.
        expirySharedPreferences = getActivity().getSharedPreferences("EXPIRY_TIME", Context.MODE_PRIVATE);
        sharedpreferences = getActivity().getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        fbEmailSharedpref = getActivity().getSharedPreferences("FACEBOOK_EMAIL", Context.MODE_PRIVATE);
        facebookEmail = fbEmailSharedpref.getString("FACEBOOK_EMAIL", "");

        fbNameSharedpref = getActivity().getSharedPreferences("FACEBOOK_NAME", Context.MODE_PRIVATE);
        facebookName = fbNameSharedpref.getString("FACEBOOK_NAME", "");

        fbIdSharedpref = getActivity().getSharedPreferences("FACEBOOK_ID", Context.MODE_PRIVATE);
        facebookId = fbIdSharedpref.getString("FACEBOOK_ID", "");

        if(isOnline()){

            // Epoch milliseconds written by AuthKeyTask; 0 means no login has been stored yet.
            long expriyTime  = expirySharedPreferences.getLong("EXPIRY_TIME", 0);

            // Example: expiry 1,000,000 and now 1,000,500 means a new login. The login runs
            // asynchronously, so the page-1 request below still uses the old token, and
            // AuthKeyTask repeats it once the new token is saved.
            if(expriyTime == 0 || Calendar.getInstance().getTimeInMillis() >= expriyTime) {
                // A current Facebook SDK access token picks the FACEBOOK login type; without one,
                // GOOGLE is sent.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if(accessToken != null){
                    AuthFacebookKey("https://api.gamestore.example/api/auth/login");
                }else {
                    AuthGoogleKey("https://api.gamestore.example/api/auth/login");
                }
            }

            progressBar.setVisibility(View.VISIBLE);
            requestData("https://api.gamestore.example/api/item/recommended/");

        }else{
            // Offline: only the network panel shows, and no request is made until a refresh finds
            // a connection.
            networkError.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }



        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: 20 items with index 19 visible gives 20 <= 20, so the next page is
                // fetched.
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Near the end of the list: fetch the next page
                if(!loading && totalItemCount<=(lastVisibleItem+visibleThreshold)){

                    // Raised before the request so loadMore sends the next number, for example 2
                    // right after page 1.
                    currentPage++;
                    loadMore("https://api.gamestore.example/api/item/recommended/");
                    loadMoreProgress.setVisibility(View.VISIBLE);
                    // Set at once so later scroll events send no duplicate request; the delayed
                    // runnable in LoadMoreGameTask clears it.
                    loading = true;

                }

            }
        });


        networkSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system settings screen; a pull-to-refresh afterwards checks
                // connectivity again.
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        return view;
    }


    /**
     * Fetches one further page and appends it to what is already shown.
     */
    public class LoadMoreGameTask extends AsyncTask<RequestPackage, String, List<GameModel>> {
        @Override
        protected void onPreExecute(){

        }

        @Override
        protected List<GameModel> doInBackground(RequestPackage... params) {
            String content = HttpManagerHandler.getData(params[0]);
            if (content != null) {
                gameModelList = JsonParser.parseGame(content);
            }
            // A failed fetch returns an empty list, which onPostExecute treats as the end of the
            // data.
            return content != null ? gameModelList : new ArrayList<GameModel>();
        }

        @Override
        protected void onPostExecute(List<GameModel> result) {

            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.INVISIBLE);

            // Empty page: hide the footer spinner and leave loading true, so scrolling asks for
            // nothing more until GameTask resets paging on a refresh.
            if (result.size() == 0) {
                loadMoreProgress.setVisibility(View.GONE);
                loading = true;
            } else {
                contentList.addAll(result);
                gameModelList.addAll(contentList);
                // Created in onPostExecute, so it posts to the main thread; the new page appears
                // after a two-second delay.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        // A fresh adapter over contentList replaces the old one; the scroll target
                        // is 12 before the last item, for example position 8 of 20.
                        adapter = new GameAdapter(contentList);
                        adapter.notifyItemInserted(contentList.size() - 1);
                        recyclerView.scrollToPosition(contentList.size() - 12);
                        recyclerView.setAdapter(adapter);
                        // Cleared only after the page is shown, which allows the next scroll to
                        // the end to request another page.
                        loading = false;
                        loadMoreProgress.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        }
    }



    /**
     * Sends a GET with the stored token and a filter of 10 items for currentPage, ordered by
     * -listedOn.
     */
    public void loadMore(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);
        requestPackage.setParam("filter", "{\"limit\" : 10, \"page\": "+currentPage+",\"order\" : \"-listedOn\"}");
        LoadMoreGameTask loadMoreGameTask = new LoadMoreGameTask();
        loadMoreGameTask.execute(requestPackage);
    }


    /**
     * Posts the login form; on success, stores the token and its expiry and reloads page 1 with
     * the new token.
     */
    public class AuthKeyTask extends AsyncTask<RequestPackage, String, List<RegisterModel>> {

        @Override
        protected void onPreExecute(){

        }


        @Override
        protected List<RegisterModel> doInBackground(RequestPackage... params) {
            String content = LoginHttpManagerHandler.getData(params[0]);
            if(content != null){
                tokenModels = JsonParser.parseToken(content);
            }
            // If the fetch fails, this returns whatever tokenModels already held, which may be
            // null.
            return tokenModels;
        }

        @Override
        protected void onPostExecute(List<RegisterModel> result) {

            tokenModels = result;

            // A null result leaves the stored token and expiry as they were.
            if(result != null) {

                // Only the first parsed RegisterModel is used.
                Token = result.get(0).getToken();

                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("HANCHU_TOKEN", Token);
                editor.apply();

                Calendar currentTime = Calendar.getInstance();
                // expiresIn is added as seconds: a value of 3600 gives an expiry one hour after
                // now, stored in milliseconds.
                currentTime.add(Calendar.SECOND, result.get(0).getExpiresIn());
                long expiryTime = currentTime.getTime().getTime();

                SharedPreferences.Editor expiryEditor = expirySharedPreferences.edit();
                expiryEditor.putLong("EXPIRY_TIME", expiryTime);
                expiryEditor.apply();

                // The first page went out with the expired token: ask it again with the new one
                TokenKey = Token;
                requestData("https://api.gamestore.example/api/item/recommended/");



            }

        }
    }

    /**
     * The stored email is sent both as email and as username, along with the stored Facebook id.
     */
    public void AuthFacebookKey(String uri){

        String emailText = facebookEmail;
        String idText = facebookId;

        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("POST");
        requestPackage.setUri(uri);
        requestPackage.setParam("email", emailText);
        requestPackage.setParam("facebookId", idText);
        requestPackage.setParam("loginType", "FACEBOOK");
        requestPackage.setParam("username", emailText);

        AuthKeyTask authKeyTask = new AuthKeyTask();
        authKeyTask.execute(requestPackage);
    }

    /**
     * Sends the same stored email and id fields as AuthFacebookKey; only loginType differs.
     */
    public void AuthGoogleKey(String uri){

        String emailText = facebookEmail;
        String idText = facebookId;

        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("POST");
        requestPackage.setUri(uri);
        requestPackage.setParam("email", emailText);
        requestPackage.setParam("facebookId", idText);
        requestPackage.setParam("loginType", "GOOGLE");
        requestPackage.setParam("username", emailText);

        AuthKeyTask authKeyTask = new AuthKeyTask();
        authKeyTask.execute(requestPackage);
    }

    @Override
    protected boolean isOnline() {
        // No active network, such as in airplane mode, counts as offline; connecting counts as
        // online.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Always asks for page 1; used for the first load, for refresh and after a new login.
     */
    public void requestData(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);
        requestPackage.setParam("filter", "{\"limit\" : 10, \"page\": 1, \"order\" : \"-listedOn\"}");
        GameTask gameListTask = new GameTask();
        gameListTask.execute(requestPackage);
    }

    /**
     * Loads page 1 and makes the grid show either the items or the error panel.
     */
    public class GameTask extends AsyncTask<RequestPackage, String, List<GameModel>> {

        @Override
        protected void onPreExecute(){

        }

        @Override
        protected List<GameModel> doInBackground(RequestPackage... params) {
            String content = HttpManagerHandler.getData(params[0]);

            new GameTask().cancel(true);

            if (content != null) {
                gameModelList = JsonParser.parseGame(content);
            }
            // Null marks a failed fetch, which onPostExecute shows as the error panel.
            return content != null ? gameModelList : null;
        }

        @Override
        protected void onPostExecute(List<GameModel> result) {
            progressBar.setVisibility(View.INVISIBLE);
            gameModelList = result;

            if (result == null) {
                error.setVisibility(View.VISIBLE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }else{
                error.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // updateRecycler reads gameModelList, which now holds this result.
                updateRecycler();
                // A copy, so that appending later pages to contentList does not change the page-1
                // list.
                contentList = new ArrayList<>(result);
                currentPage = 1;
                // Paging restarts here, so the next scroll to the end requests page 2.
                loading = false;
            }
            // Ends the pull-to-refresh spinner whether or not the load worked.
            swipeRefreshLayout.setRefreshing(false);
        }
    }



    /**
     * Replaces the layoutManager field, which the scroll listener reads, and attaches a local
     * adapter; the adapter field stays unchanged.
     */
    protected void updateRecycler() {
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        GameAdapter adapter = new GameAdapter(gameModelList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // Online reloads page 1; offline shows the network panel and stops the spinner at once.
        if(isOnline()){
            requestData("https://api.gamestore.example/api/item/recommended/");
        }else{
            networkError.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }

    }
}
