/*
 * Runs one search when the screen is created. The platform and genre lists from the intent go as
 * parameters, with the stored token, in a GET that SearchTask runs off the main thread and parses
 * into games. The result decides what shows: one message for a failed request, another for no
 * matches, and otherwise a two-column grid through GameAdapter. Nothing reloads on resume.
 */
package com.bradevik.hanchu.activities;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.adapters.GameAdapter;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.GameModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.List;

/**
 * Shows the listings that match the platforms (FilterQuery) and genres (GenreQuery) picked in
 * FiltersActivity, both comma-terminated lists; a tap on a game opens its page.
 */
public class SearchActivity extends AppCompatActivity {
    String FilterQuery, GenreQuery, TokenKey;
    SharedPreferences sharedpreferences;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView searchMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Two games per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        searchMessage = (TextView) findViewById(R.id.searchMessage);

        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        FilterQuery = getIntent().getStringExtra("FilterQuery");
        GenreQuery = getIntent().getStringExtra("GenreQuery");

        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri("https://api.gamemarket.example/api/item/search/");
        // For a GET these become the query string, keys in this order. For example, a FilterQuery
        // of "a,b," is sent as platform=a%2Cb%2C.
        requestPackage.setParam("platform", FilterQuery);
        requestPackage.setParam("genre", GenreQuery);
        requestPackage.setToken(TokenKey);
        new SearchTask().execute(requestPackage);
    }

    private class SearchTask extends AsyncTask<RequestPackage, String, List<GameModel>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<GameModel> doInBackground(RequestPackage... params) {
            String content = HttpManagerHandler.getData(params[0]);
            // A null reply stays null, so onPostExecute can tell a failed request from an empty
            // result.
            return content == null ? null : JsonParser.parseGame(content);
        }

        @Override
        protected void onPostExecute(List<GameModel> result) {
            // The bar is hidden in all three outcomes. The message view is made visible only for
            // the failure and no-match cases, and the grid gets an adapter only when there are
            // games.
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                searchMessage.setText(R.string.something_went_wrong);
                searchMessage.setVisibility(View.VISIBLE);
            } else if (result.isEmpty()) {
                searchMessage.setText(R.string.search_none);
                searchMessage.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setAdapter(new GameAdapter(result));
            }
        }
    }
}
