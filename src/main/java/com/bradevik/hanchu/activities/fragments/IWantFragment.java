/*
 * Shows the signed-in user's wishlist as a two-column grid of game cards fetched from the server.
 * onCreateView reads the token and user id from two preference files. If the device is online it
 * shows the progress bar and calls requestData, which wraps a GET in a RequestPackage and runs a
 * GameTask. The task fetches and parses off the main thread, and onPostExecute then shows the
 * error panel, the empty-wishlist panel or the grid; for the grid, updateRecycler builds a fresh
 * GameAdapter. Pull-to-refresh repeats the same request, and gameModelList is the list shared by
 * the task and the adapter.
 */
package com.bradevik.hanchu.activities.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.MainActivity;
import com.bradevik.hanchu.activities.ViewGameProfileActivity;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.core.ConstantsFragment;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.GameModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;
import com.bradevik.hanchu.viewHandlers.AnimatedNetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class IWantFragment extends ConstantsFragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    List<GameTask> gameTask;
    SharedPreferences sharedpreferences;
    String TokenKey;
    String hanchuUserId;
    /**
     * Written on the background thread in doInBackground and again on the main thread in
     * onPostExecute; updateRecycler hands this same list to the adapter, so it must be set before
     * updateRecycler runs.
     */
    private List<GameModel> gameModelList;
    ProgressBar progressBar;
    /**
     * Three status panels shown one at a time: every branch that shows one of them hides the other
     * two and the grid.
     */
    RelativeLayout error, wishlistError, networkError;
    private SwipeRefreshLayout swipeRefreshLayout;

    // Network Settings button
    Button networkSettings;
    // Add a game text
    TextView addAGame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameTask = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_recycler_view, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Two columns, so for example five games fill three rows, with the last row holding one
        // card.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Hidden until a request actually starts; the offline branch below uses GONE instead so it
        // takes no space next to the network panel.
        progressBar.setVisibility(View.INVISIBLE);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        error = (RelativeLayout) view.findViewById(R.id.error);
        networkSettings = (Button) view.findViewById(R.id.networkSettings);
        wishlistError = (RelativeLayout) view.findViewById(R.id.wishlistError);
        addAGame = (TextView) view.findViewById(R.id.addAGame);
        networkError = (RelativeLayout) view.findViewById(R.id.networkError);

        // The token and the user id are kept in separate preference files, each under a key equal
        // to its file name; a missing entry comes back as the empty default rather than null.
        sharedpreferences=getActivity().getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE); //Here "HANCHU TOKEN" is the name of file, that will store token
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN","");
        sharedpreferences=getActivity().getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID","");

        // The connectivity check is inherited from ConstantsFragment and runs once per view
        // creation; when offline, no request is sent and only the network panel with its settings
        // button is visible.
        if (isOnline()) {
            progressBar.setVisibility(View.VISIBLE);
            requestData(String.format("https://api.gamestore.example/api/user/%s/wishlist/", hanchuUserId));
        } else {
            networkError.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            wishlistError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }

        // Opens the system wireless settings; onResume does not reload, so after returning the
        // list updates only on a pull-to-refresh.
        networkSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });

        // Reached from the empty-wishlist panel: starts MainActivity and finishes the current
        // activity, so Back does not return to this screen.
        addAGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        return view;
    }

    // Send request for data to the server
    public void requestData(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);

        GameTask task = new GameTask();
        task.execute(requestPackage);
    }

    // Update the recycler view
    protected void updateRecycler() {
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        GameAdapter adapter = new GameAdapter(gameModelList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        if (isOnline()) {
            requestData(String.format("https://api.gamestore.example/api/user/%s/wishlist/", hanchuUserId));
        } else {
            networkError.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            wishlistError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    // Internal class - GameAdapter
    public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> implements View.OnClickListener {
        List<GameModel> gameModelList;
        /**
         * Image loader taken from the app-wide AppControllerActivity instance and shared by all
         * rows of this adapter.
         */
        private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView user, gameTitle, platform, price, seller, id;
            public AnimatedNetworkImageView gameImage;
            public RatingBar gameRating;
            public RelativeLayout gameImageLayout;
            public ViewHolder(View itemView) {
                super(itemView);
                gameTitle = (TextView) itemView.findViewById(R.id.gameTitle);
                platform = (TextView) itemView.findViewById(R.id.platform);
                gameImage = (AnimatedNetworkImageView) itemView.findViewById(R.id.gameImage);
                price = (TextView) itemView.findViewById(R.id.price);
                gameRating = (RatingBar) itemView.findViewById(R.id.gameRating);
                id = (TextView) itemView.findViewById(R.id.id);
                seller = (TextView) itemView.findViewById(R.id.seller);
                gameImageLayout = (RelativeLayout) itemView.findViewById(R.id.gameImageLayout);
            }
        }

        public GameAdapter(List<GameModel> gameModelList) {
            this.gameModelList = gameModelList;
        }

        public GameAdapter(List<GameModel> gameModels, RecyclerView recyclerView) {
            this.gameModelList = gameModels;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.game_listing, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);

            // A single listener, the adapter itself, serves every card; onClick identifies the
            // game from the card's bound views, not from an adapter position.
            view.setOnClickListener(this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            GameModel game = gameModelList.get(position);

            viewHolder.gameTitle.setText(game.getName());
            viewHolder.platform.setText(game.getPlatform());
            // The price is prefixed with the rupee sign, so a price of "499" shows as "₹499".
            viewHolder.price.setText("₹" + game.getPrice());
            viewHolder.id.setText(game.get_id());
            // The disc quality string is parsed as an integer star count, for example "4" gives
            // four stars; a non-numeric value throws NumberFormatException while the row is bound.
            viewHolder.gameRating.setRating(Integer.parseInt(game.getDiscQuality()));
            viewHolder.seller.setText(game.getSeller());
            viewHolder.gameImage.setImageUrl(game.getCoverImage(), imageLoader);
            viewHolder.gameImage.setErrorImageResId(R.drawable.hanchu_loading);
            // Each bind picks a random colour from the hanchuColors array (with five colours,
            // nextInt(5) gives an index from 0 to 4), so a card's background can change whenever
            // it is rebound.
            int[] hanchuColors = AppControllerActivity.getInstance().getResources().getIntArray(R.array.hanchuColors);
            int randomHanchuColor = hanchuColors[new Random().nextInt(hanchuColors.length)];
            viewHolder.gameImageLayout.setBackgroundColor(randomHanchuColor);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // A null list reports zero items, so an adapter created before any data has loaded
            // simply shows nothing.
            return (gameModelList == null) ? 0 : gameModelList.size();
        }

        @Override
        public void onClick(View v) {
            // The clicked view is the inflated game_listing root, which must be a ViewGroup
            // holding the gameTitle and id views filled in onBindViewHolder; their displayed text
            // is passed as extras to ViewGameProfileActivity.
            ViewGroup view = (ViewGroup) v;
            TextView gameTitle = (TextView) view.findViewById(R.id.gameTitle);
            TextView gameId = (TextView) view.findViewById(R.id.id);

            Intent intent = new Intent(v.getContext(), ViewGameProfileActivity.class);
            intent.putExtra("GameTitleFromAdapter", gameTitle.getText());
            intent.putExtra("GameIdFromAdapter", gameId.getText());
            v.getContext().startActivity(intent);
        }
    }

    //////////////////////////////////// Internal class - GameTask ///////////////////////////////////////
    public class GameTask extends AsyncTask<RequestPackage, String, List<GameModel>> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<GameModel> doInBackground(RequestPackage... params) {
            // Only the first RequestPackage is used, one request per execute call.
            String content = HttpManagerHandler.getData(params[0]);
            // When getData returns null the field keeps its old value: a failed refresh after a
            // good load returns the previous list and the grid stays, while a failure on the first
            // load returns null and shows the error panel.
            if (content != null) {
                gameModelList = JsonParser.parseWishlist(content);
            }

            return gameModelList;
        }

        @Override
        protected void onPostExecute(List<GameModel> result) {
            // Both loading indicators are stopped before any branch, whichever panel ends up
            // visible.
            progressBar.setVisibility(View.INVISIBLE);
            swipeRefreshLayout.setRefreshing(false);

            gameModelList = result;

            // Null means the fetch or parse gave nothing, so the generic error panel is shown; an
            // empty list shows the wishlist panel with its add-a-game link; anything else shows
            // the grid.
            if (result == null) {
                error.setVisibility(View.VISIBLE);
                wishlistError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else if (gameModelList.size() == 0) {
                wishlistError.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                error.setVisibility(View.GONE);
                wishlistError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                updateRecycler();
            }
        }
    }
}
