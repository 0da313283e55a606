/*
 * Shows the stories posted for one game as a vertical list. onCreateView reads the stored token
 * and user id from shared preferences, and the game id from the host activity's intent or the
 * saved state. If a user id is stored, it calls requestData, which runs GameTask off the main
 * thread to fetch and parse the stories. Back on the main thread, the parsed list lands in
 * storyModels and updateRecycler wraps it in a StoryAdapter. Each row's PSN and Xbox buttons open
 * the matching story activity for that row's id, or show a dialog when the id is empty.
 */
package com.bradevik.hanchu.activities.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.PSNStoryActivity;
import com.bradevik.hanchu.activities.XboxStoryActivity;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.core.ConstantsFragment;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.StoryModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.List;

public class StoryFragment extends ConstantsFragment {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    /**
     * Shared by GameTask and updateRecycler: the background step writes the parsed list here, and
     * onPostExecute stores its result here before updateRecycler hands it to a new adapter.
     */
    private List<StoryModel> storyModels;
    RecyclerView.LayoutManager layoutManager;

    ViewPager viewPager;

    String TokenKey;
    String hanchuUserId;

    /**
     * Reused for two preference files; after onCreateView it refers to the HANCHU_USER_ID file.
     */
    SharedPreferences sharedpreferences;

    /**
     * Game id and title passed in by the host activity and kept across recreation through
     * onSaveInstanceState; the id is appended to the story request path.
     */
    String GameIdFromAdapter;
    String GameTitleFromAdapter;

    RelativeLayout storyError;

    /**
     * Taken from AppControllerActivity.getInstance() when the fragment is constructed and shared
     * by every row's profile picture.
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.story_recycler_view, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // The token and the user id each live in their own preference file, under a key of the
        // same name; a missing value reads as an empty string.
        sharedpreferences = getActivity().getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        sharedpreferences = getActivity().getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID","");

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        storyError = (RelativeLayout)view.findViewById(R.id.storyError);

        progressBar.setVisibility(View.INVISIBLE);

        // On first creation the ids come from the intent extras, and both are null when there are
        // none. After recreation they come from the bundle written by onSaveInstanceState, where
        // they were stored as Strings, so getSerializable plus a cast yields the same values.
        if (savedInstanceState == null) {
            Bundle extras = getActivity().getIntent().getExtras();
            if(extras == null) {
                GameTitleFromAdapter= null;
                GameIdFromAdapter = null;
            } else {
                GameTitleFromAdapter= extras.getString("GameTitleFromAdapter");
                GameIdFromAdapter= extras.getString("GameIdFromAdapter");
            }
        } else {
            GameTitleFromAdapter= (String) savedInstanceState.getSerializable("GameTitleFromAdapter");
            GameIdFromAdapter= (String) savedInstanceState.getSerializable("GameIdFromAdapter");
        }

        // With no stored user id, no request is made and only the story error layout shows.
        // Otherwise the stories for GameIdFromAdapter are fetched; for example, id 42 requests the
        // story path ending in /42.
        if (hanchuUserId.equals("")){
            storyError.setVisibility(View.VISIBLE);
        }else {
            storyError.setVisibility(View.GONE);
            requestData("https://api.gamestory.example/api/item/story/" + GameIdFromAdapter);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("GameTitleFromAdapter", GameTitleFromAdapter);
        outState.putString("GameIdFromAdapter", GameIdFromAdapter);
    }

    /**
     * Called from GameTask.onPostExecute on the main thread. It builds a fresh layout manager and
     * adapter around the current storyModels, so a reload replaces the whole list.
     */
    protected void updateRecycler() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        StoryAdapter storyAdapter = new StoryAdapter(storyModels);
        recyclerView.setAdapter(storyAdapter);
    }

    public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.ViewHolder> {

        private List<StoryModel> storyModels;

        public StoryAdapter(List<StoryModel> storyModels) {
            this.storyModels = storyModels;
        }

        @Override
        public StoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.story_listing_new, viewGroup, false);
            return new StoryAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StoryAdapter.ViewHolder viewHolder, int i) {
            final StoryModel storyModel = storyModels.get(i);

            viewHolder.id.setText(storyModel.getUserId());
            viewHolder.userName.setText(storyModel.getProfileName());

            viewHolder.message.setText(storyModel.getRemarks());
            viewHolder.userRating.setRating(storyModel.getRating());
            // The score is joined to the suffix, so a score of 120 shows as 120Pts.
            viewHolder.hanchuScore.setText(storyModel.getHanchuScore() + "Pts");
            viewHolder.xboxId.setText(storyModel.getXboxId());
            viewHolder.psnId.setText(storyModel.getPsnId());

            // The picture URL is fetched through the shared loader; menu_hanchu is shown when that
            // load fails.
            viewHolder.userProfilePic.setImageUrl(storyModel.getProfilePicture(),imageLoader);
            viewHolder.userProfilePic.setErrorImageResId(R.drawable.menu_hanchu);

            // Each bind replaces the listener, so a recycled row acts on the model last bound to
            // it. An empty PSN id shows a dismiss-only dialog; any other id starts
            // PSNStoryActivity with it under PSNIdFromStory.
            viewHolder.psnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (storyModel.getPsnId().equals("")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setMessage("Sorry, No data available")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    }else {
                        Intent PSNStoryActivityIntent = new Intent(v.getContext(), PSNStoryActivity.class);
                        PSNStoryActivityIntent.putExtra("PSNIdFromStory",storyModel.getPsnId());
                        v.getContext().startActivity(PSNStoryActivityIntent);
                    }
                }
            });

            // Same pattern for Xbox: an empty id gives the dialog, and any other id starts
            // XboxStoryActivity with it under XboxIdFromStory.
            viewHolder.xboxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (storyModel.getXboxId().equals("")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setMessage("Sorry, No data available")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    } else {
                        Intent XboxStoryActivityIntent = new Intent(v.getContext(), XboxStoryActivity.class);
                        XboxStoryActivityIntent.putExtra("XboxIdFromStory", storyModel.getXboxId());
                        v.getContext().startActivity(XboxStoryActivityIntent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return storyModels.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{

            public TextView id;
            public NetworkImageView userProfilePic;
            public TextView userName;
            public TextView message;
            public RatingBar userRating;
            public TextView hanchuScore;
            public TextView xboxId;
            public TextView psnId;
            public ImageButton psnButton;
            public ImageButton xboxButton;

        public ViewHolder(View itemView) {
        super(itemView);

            id = (TextView) itemView.findViewById(R.id.id);
            userProfilePic = (NetworkImageView) itemView.findViewById(R.id.userProfilePic);
            userName = (TextView) itemView.findViewById(R.id.userName);
            message = (TextView) itemView.findViewById(R.id.message);
            userRating = (RatingBar) itemView.findViewById(R.id.userRating);
            hanchuScore = (TextView) itemView.findViewById(R.id.hanchuScore);
            xboxId = (TextView) itemView.findViewById(R.id.xboxId);
            psnId = (TextView) itemView.findViewById(R.id.psnId);
            psnButton = (ImageButton) itemView.findViewById(R.id.psnButton);
            xboxButton = (ImageButton) itemView.findViewById(R.id.xboxButton);
            }
        }
    }

  /**
   * Builds a GET carrying the stored token and runs it on a new GameTask, since an AsyncTask
   * instance can execute only once.
   */
  public void requestData(String uri){
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);
        p.setToken(TokenKey);

        GameTask task = new GameTask();
        task.execute(p);
    }

    private class GameTask extends AsyncTask<RequestPackage, String, List<StoryModel>> {

        @Override
        protected void onPreExecute() {
           // Shown on the main thread before the request starts and hidden again in onPostExecute.
           progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<StoryModel>doInBackground(RequestPackage... params) {

            // When the fetch returns null, the field is left as it was, so the task returns the
            // previously held list, which is null on a first load.
            String content = HttpManagerHandler.getData(params[0]);
            if(content!=null){
                storyModels = JsonParser.parseStory(content);
            }

            return storyModels;
        }

        @Override
        protected void onPostExecute(List<StoryModel> result) {
            progressBar.setVisibility(View.INVISIBLE);
            storyModels = result;

            // A null result builds no adapter, so the screen keeps whatever it showed before; an
            // empty list still builds an adapter with zero rows.
            if(result != null){
                updateRecycler();
            }
        }
    }
}
