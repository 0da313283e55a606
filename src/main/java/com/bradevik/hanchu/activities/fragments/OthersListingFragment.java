/*
 * Shows a two-column grid of titles from the storefront's new-titles endpoint, with
 * pull-to-refresh and more pages loaded as the user scrolls. onCreateView checks connectivity and
 * starts GameTask, which fetches page 1, rebuilds the grid, and resets contentList, currentPage
 * and the loading flag. After that, the scroll listener calls loadMore, and LoadMoreGameTask
 * appends each new page to contentList and swaps in a new adapter after a delay. The loading flag
 * is shared by the listener and both tasks: while it is true no page is requested, and it becomes
 * false only after a non-null first page or a non-empty later page. Both tasks assign
 * gameModelList on their background threads.
 */
package com.bradevik.hanchu.activities.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * Grid fragment that loads one page of new titles, then appends further pages of them as the user
 * scrolls near the end.
 */
public class OthersListingFragment extends ConstantsFragment implements SwipeRefreshLayout.OnRefreshListener {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    ViewPager viewPager;
    SlidingTabLayout tabs;
    GridLayoutManager layoutManager;
    RelativeLayout error, networkError, menuBar;
    Button networkSettings;
    CardView cardView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<GameModel> gameModelList;
    List<GameTask> gameTask;
    Toolbar toolBar;
    SharedPreferences sharedpreferences;
    String TokenKey;
    ProgressBar loadMoreProgress;
    /**
     * Both are rewritten by the scroll listener on every scroll event and read only there.
     */
    int totalItemCount, lastVisibleItem;
    /**
     * With a threshold of 1, paging starts once the last item is on screen: with 10 items and last
     * visible position 9, 10 <= 9 + 1 holds.
     */
    private int visibleThreshold = 1;
    GameAdapter adapter;
    /**
     * Holds every page shown so far; GameTask replaces it with a copy of the first page, and
     * LoadMoreGameTask appends to it.
     */
    List<GameModel> contentList = new ArrayList<>();
    /**
     * Page number of the most recent request; the first loadMore after a successful first page
     * sends 2.
     */
    int currentPage;
    /**
     * Starts true so scrolling cannot request a page before the first page has arrived.
     */
    private boolean loading = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameTask = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_list_recycler_view, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        adapter = new GameAdapter(gameModelList,recyclerView);
        // The token comes from the private "HANCHU_TOKEN" file, is an empty string when nothing is
        // stored, and is sent with every request this fragment makes.
        sharedpreferences = getActivity().getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Two columns; updateRecycler later replaces this manager with another two-column one.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        error = (RelativeLayout) view.findViewById(R.id.error);
        networkError = (RelativeLayout) view.findViewById(R.id.networkError);
        loadMoreProgress = (ProgressBar) view.findViewById(R.id.loadMoreProgress);
        menuBar = (RelativeLayout) getActivity().findViewById(R.id.menuBar);
        toolBar = (Toolbar) getActivity().findViewById(R.id.toolBar);
        tabs = (SlidingTabLayout) getActivity().findViewById(R.id.tabs);
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        networkSettings = (Button) view.findViewById(R.id.networkSettings);
        cardView = (CardView) view.findViewById(R.id.cardView);

        // Online: show the spinner and fetch page 1. Offline: show only the network error panel,
        // and the list stays hidden until a refresh succeeds.
        if (isOnline()) {
            progressBar.setVisibility(View.VISIBLE);
            requestData("https://api.storefront.example/api/item/newtitles/");
        } else {
            networkError.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        networkSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system wireless settings screen so the user can turn on a connection.
                Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Item count and last visible position are read from layoutManager, which
                // updateRecycler may have replaced with the one now attached.
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Fetch the next page once the end of the list is nearly reached
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // The first loadMore asks for page 2: the first page sets currentPage to 1,
                    // and it is incremented before the request is built.
                    currentPage++;
                    loadMore("https://api.storefront.example/api/item/newtitles/");
                    loadMoreProgress.setVisibility(View.VISIBLE);
                    // Setting the flag in the same step as the request stops later scroll events
                    // from starting a second request for the same page.
                    loading = true;
                }
            }
        });
        return view;
    }


    /**
     * Always asks for page 1, ten items, newest listedOn first, sent as a JSON string in the
     * "filter" parameter.
     */
    public void requestData(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);
        requestPackage.setParam("filter", "{\"limit\" : 10, \"page\": 1, \"order\" : \"-listedOn\"}");
        GameTask task = new GameTask();
        task.execute(requestPackage);
    }

    public void loadMore(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);
        // The page number is spliced into the same JSON; for example, currentPage 3 gives "page":
        // 3.
        requestPackage.setParam("filter", "{\"limit\" : 10, \"page\": " + currentPage + ",\"order\" : \"-listedOn\"}");
        LoadMoreGameTask task = new LoadMoreGameTask();
        task.execute(requestPackage);
    }


    /**
     * Replaces both the layout manager and the adapter, so the grid starts again from the top with
     * gameModelList.
     */
    protected void updateRecycler() {
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        GameAdapter adapter = new GameAdapter(gameModelList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // The indicator is cleared by GameTask.onPostExecute, or at once in the offline branch.
        swipeRefreshLayout.setRefreshing(true);
        if (isOnline()) {
            requestData("https://api.storefront.example/api/item/newtitles/");
        } else {
            networkError.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Fetches one further page; runs only after the scroll listener has set loading and advanced
     * currentPage.
     */
    public class LoadMoreGameTask extends AsyncTask<RequestPackage, String, List<GameModel>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<GameModel> doInBackground(RequestPackage... params) {
            // The network call runs on the background thread, and a null reply counts as a failed
            // request.
            String content = HttpManagerHandler.getData(params[0]);
            if (content != null) {
                gameModelList = JsonParser.parseGame(content);
            }
            // A failed request gives an empty page, not the list an earlier request left.
            return content != null ? gameModelList : new ArrayList<GameModel>();
        }

        @Override
        protected void onPostExecute(List<GameModel> result) {
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.INVISIBLE);
            // result is null only when a reply is not a JSON array, and size() would then throw.
            if (result.size() == 0) {
                loadMoreProgress.setVisibility(View.GONE);
                // An empty page leaves loading true, so scrolling never requests another page
                // after the server runs out or a request fails, until a refresh succeeds.
                loading = true;

            } else {
                // contentList grows by one page per successful call, so after page 2 it holds up
                // to 20 items.
                contentList.addAll(result);
                gameModelList.addAll(contentList);
                // The Handler is created in onPostExecute, so the Runnable runs on the main thread
                // 2000 ms later; loading stays true until then, which blocks paging during the
                // wait.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A new adapter over the whole of contentList replaces the previous one
                        // rather than updating it.
                        adapter = new GameAdapter(contentList);
                        adapter.notifyItemInserted(contentList.size() - 1);
                        // For example, with 20 items this scrolls to position 8.
                        recyclerView.scrollToPosition(contentList.size() - 12);
                        recyclerView.setAdapter(adapter);
                        loading = false;
                        loadMoreProgress.setVisibility(View.GONE);
                    }
                }, 2000);

            }
        }
    }

    /**
     * Loads the first page and resets the paging state; used both at start-up and on refresh.
     */
    public class GameTask extends AsyncTask<RequestPackage, String, List<GameModel>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<GameModel> doInBackground(RequestPackage... params) {

            String content = HttpManagerHandler.getData(params[0]);
            if (content != null) {
                gameModelList = JsonParser.parseGame(content);
            }
            // When content is null this returns null, not the list an earlier request left.
            return content != null ? gameModelList : null;
        }

        @Override
        protected void onPostExecute(List<GameModel> result) {
            // The central spinner is hidden whatever the outcome.
            progressBar.setVisibility(View.INVISIBLE);
            // A null result here shows the error panel and hides the list, so paging stays off
            // until a refresh succeeds.
            gameModelList = result;
            if (result == null) {
                error.setVisibility(View.VISIBLE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                error.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                updateRecycler();
                // A copy, so later appends to contentList do not change the list the task
                // returned.
                contentList = new ArrayList<>(result);
                // Resetting here means that after a refresh, paging starts again from page 2.
                currentPage = 1;
                loading = false;
            }
            // Clears the pull-to-refresh indicator in both branches, including after an initial
            // load that did not start from a refresh.
            swipeRefreshLayout.setRefreshing(false);

        }
    }

}
