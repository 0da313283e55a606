/*
 * Shows details of one game item picked on an earlier screen. onActivityCreated reads the token
 * and the item id, taking the id from the launching intent or, after recreation, from the saved
 * bundle, then requestData starts a GameTask. That task fetches and parses in the background and
 * fills the views from the first parsed entry. onCreateView runs before onActivityCreated, so the
 * views exist before any task starts. The "read more" link pops up the full description kept in
 * FullGameDesc.
 */
package com.bradevik.hanchu.activities.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.core.ConstantsFragment;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.GameDetailModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.List;

public class GameDetailFragment extends ConstantsFragment {
    ProgressBar progressBar;
    String TokenKey;
    SharedPreferences sharedpreferences;
    /**
     * Title and id handed over by the launching screen; only the id is used in a request, while
     * the title is just saved and restored.
     */
    String GameTitleFromAdapter;
    String GameIdFromAdapter;
    TextView gameTitle;
    TextView genre;
    TextView gameDescription;
    TextView remark;
    TextView publisher;
    TextView readMore;
    RatingBar gameRating;
    /**
     * Filled when data arrives; until then the read-more dialog opens with a null message.
     */
    String FullGameDesc;
    /**
     * Written on the background thread and again in onPostExecute with the same list.
     */
    private List<GameDetailModel> gameDetailModels;
    ImageView esrbImage;
    RelativeLayout trailerLayout;
    TextView platform;
    TextView userName;
    /**
     * Runs after onCreateView, so the detail views are already bound when the request starts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up in the activity's view, which a recreated activity only has once its onCreate
        // has run, so the activity layout must contain progressBar.
        progressBar = getActivity().findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        //Retrieve Stored Token Key via prefs
        sharedpreferences = getActivity().getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN","");
        // On recreation the ids are read from the saved bundle, which onSaveInstanceState writes.
        if (savedInstanceState == null) {
            Bundle extras = getActivity().getIntent().getExtras();
            if(extras == null) {
                GameTitleFromAdapter= null;
                GameIdFromAdapter= null;
            } else {
                GameTitleFromAdapter= extras.getString("GameTitleFromAdapter");
                GameIdFromAdapter= extras.getString("GameIdFromAdapter");
            }
        } else {
            // The values were stored with putString; reading them with getSerializable and a cast
            // still returns the same String.
            GameTitleFromAdapter= (String) savedInstanceState.getSerializable("GameTitleFromAdapter");
            GameIdFromAdapter= (String) savedInstanceState.getSerializable("GameIdFromAdapter");
        }
        // Sent even when the id is null, which produces ".../item/null".
        requestData("https://service.example/api/item/"+GameIdFromAdapter);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("GameTitleFromAdapter", GameTitleFromAdapter);
        outState.putString("GameIdFromAdapter", GameIdFromAdapter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the detail views come from this layout; the progress bar comes from the activity.
        View view = inflater.inflate(R.layout.games_details, container, false);
        gameTitle = (TextView) view.findViewById(R.id.gameTitle);
        readMore = (TextView) view.findViewById(R.id.readMore);
        publisher = (TextView) view.findViewById(R.id.publisher);
        genre = (TextView) view.findViewById(R.id.genre);
        remark = (TextView) view.findViewById(R.id.remark);
        gameDescription = (TextView) view.findViewById(R.id.gameDescription);
        gameRating = (RatingBar) view.findViewById(R.id.gameRating);
        esrbImage = (ImageView) view.findViewById(R.id.esrbImage);
        readMore.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                // The message is read at click time, so the dialog shows whatever description last
                // arrived.
                builder.setMessage(FullGameDesc)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });
        return view;
    }
    public void requestData(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);
        // A new task is started for each call.
        GameTask gameTask = new GameTask();
        gameTask.execute(requestPackage);
    }
    private class GameTask extends AsyncTask<RequestPackage, String, List<GameDetailModel>> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected List<GameDetailModel>  doInBackground(RequestPackage... params) {
            String content = HttpManagerHandler.getData(params[0]);
            if(content != null) {
                // When content is null the previously parsed list, or null on the first load, is
                // returned unchanged.
                gameDetailModels = JsonParser.parseGameDetails(content);
            }
            return gameDetailModels;
        }
        @Override
        protected void onPostExecute(List<GameDetailModel> result) {
            progressBar.setVisibility(View.INVISIBLE);
            gameDetailModels = result;
            // Only the first parsed entry is shown; any further entries are ignored.
            if (result != null) {
                publisher.setText(result.get(0).getPublisher());
                genre.setText(result.get(0).getGenre());
                remark.setText(result.get(0).getRemarks());
                gameDescription.setText(result.get(0).getDescription());
                FullGameDesc = result.get(0).getDescription();
                gameRating.setRating(result.get(0).getGameRating());
                // ESRB strings are compared exactly; "E - Everyone" and every unmatched rating get
                // the everyone image, so only the exact mature and teen strings change it.
                if (result.get(0).getEsrbRating().equals("M - Mature")) {
                    esrbImage.setImageResource(R.drawable.esrb_mature);
                } else if (result.get(0).getEsrbRating().equals("T - Teen")) {
                    esrbImage.setImageResource(R.drawable.esrb_teen);
                } else if (result.get(0).getEsrbRating().equals("E - Everyone")) {
                    esrbImage.setImageResource(R.drawable.esrb_everyone);
                } else {
                    esrbImage.setImageResource(R.drawable.esrb_everyone);
                }
            }
        }
    }
}
