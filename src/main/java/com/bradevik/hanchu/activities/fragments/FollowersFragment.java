/*
 * Shows the followers of the user whose id is stored in preferences, and lets the user follow one
 * of them from a popup. onCreateView reads a token and that id, then requestFollowers starts a
 * FollowersTask, which fetches and parses the list off the main thread and then shows one of three
 * status panels or the list. Swipe-to-refresh runs the same request again. Tapping a row opens a
 * dialog whose follow button goes through followUser and followTask, which toasts the server's
 * first message and reloads the list. The tasks write the followerModels and ErrorResponse fields,
 * and the screen reads them.
 */
package com.bradevik.hanchu.activities.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.OtherUserProfileActivity;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.core.ConstantsFragment;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.models.FollowerModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class FollowersFragment extends ConstantsFragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Last parsed follower list. FollowersTask writes it in both doInBackground and onPostExecute,
     * and updateRecycler hands it to a new FollowersAdapter.
     */
    private List<FollowerModel> followerModels;
    /**
     * Parsed reply of the latest follow request, set by followTask.
     */
    List<ErrorModel> ErrorResponse;
    String hanchuUserId;
    String TokenKey;
    ProgressBar progressBar;
    RelativeLayout error, followersError, networkError, menuBar;
    Button networkSettings;
    ProgressDialog progress;

    SharedPreferences sharedpreferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    List<FollowersTask> followersTasks;

    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        followersTasks = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.followers_recycler_view, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // The token and the user id live in two preference files, each named the same as its key.
        // A missing value reads as an empty string, which then goes into the request token or the
        // URL unchanged.
        sharedpreferences=getActivity().getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey=sharedpreferences.getString("HANCHU_TOKEN", "");

        sharedpreferences=getActivity().getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId=sharedpreferences.getString("HANCHU_USER_ID", "");

        // A two-column grid is set here, but updateRecycler replaces it with a one-column linear
        // list once followers arrive.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById (R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        error = (RelativeLayout) view.findViewById(R.id.error);
        followersError = (RelativeLayout) view.findViewById(R.id.followersError);
        networkError = (RelativeLayout) view.findViewById(R.id.networkError);
        networkSettings = (Button) view.findViewById(R.id.networkSettings);
        menuBar = (RelativeLayout) getActivity().findViewById(R.id.menuBar);

        // With a connection, the spinner shows until FollowersTask's onPostExecute hides it.
        // Without one, only the network panel stays visible and nothing is requested.
        if (isOnline()) {
            progressBar.setVisibility(View.VISIBLE);
            requestFollowers(String.format("https://api.socialapp.example/api/user/%s/followers/", hanchuUserId));
        }
        else
        {
            networkError.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            followersError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        // The button on the network panel opens the system wireless settings screen.
        networkSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent) ;
            }
        });
        return view;
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until FollowersTask's onPostExecute turns it off. The offline
        // branch below must turn it off itself, since no task runs there.
        swipeRefreshLayout.setRefreshing(true);

        if (isOnline()) {
            requestFollowers(String.format("https://api.socialapp.example/api/user/%s/followers/", hanchuUserId));
        }
        else
        {
            networkError.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            followersError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Each successful load switches to a vertical list and builds a fresh adapter over the current
     * followerModels, instead of updating the old adapter.
     */
    protected void updateRecycler() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        FollowersAdapter adapter = new FollowersAdapter(followerModels);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Wraps a GET carrying the stored token and runs it on a new FollowersTask. Each call needs
     * its own task, because an AsyncTask instance can be executed only once.
     */
    public void requestFollowers(String uri) {

        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);

        FollowersTask task = new FollowersTask();
        task.execute(requestPackage);
    }

    /**
     * Works like requestFollowers but sends a POST on followTask, whose result leads to a toast
     * and a reload.
     */
    public void followUser(String uri){

        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("POST");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);

        followTask task = new followTask();
        task.execute(requestPackage);
    }

    /**
     * Loads followers off the main thread, then switches the screen to the state that matches the
     * result.
     */
    public class FollowersTask extends AsyncTask<RequestPackage, String, List<FollowerModel>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<FollowerModel> doInBackground(RequestPackage... params) {

            // A null reply leaves followerModels as it was. On the first load it is still null,
            // which onPostExecute shows as the generic error panel.
            String content = HttpManagerHandler.getData(params[0]);
            if(content!=null) {
                followerModels = JsonParser.parseFollowers(content);
            }
            return followerModels;
        }

        @Override
        protected void onPostExecute(List<FollowerModel> result) {
            // Both indicators are stopped, because the task may come from the first load (progress
            // bar) or from a swipe (refresh spinner).
            progressBar.setVisibility(View.INVISIBLE);
            swipeRefreshLayout.setRefreshing(false);

            followerModels = result;

            // There are three outcomes: null means no usable reply, an empty list means no
            // followers, and anything else fills the list. Each branch leaves exactly one of the
            // error panel, the no-followers panel and the list visible, and hides the network
            // panel.
            if (followerModels==null) {
                error.setVisibility(View.VISIBLE);
                followersError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
            else if (followerModels.size()==0){
                followersError.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
            else {
                error.setVisibility(View.GONE);
                followersError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                updateRecycler();
            }
        }
    }

    /**
     * Sends a follow request while a modal progress dialog is shown for the whole run.
     */
    public class followTask extends AsyncTask<RequestPackage, String, List<ErrorModel>> {

        @Override
        protected void onPreExecute() {
            // Kept in the progress field so onPostExecute can dismiss it.
            progress = ProgressDialog.show(getActivity(), "",
                    "Please wait...", true);
        }

        @Override
        protected List<ErrorModel> doInBackground(RequestPackage... params) {

            // Cleared first, so a failed request gives null and not the previous request's message.
            ErrorResponse = null;
            String content = HttpManagerHandler.getData(params[0]);
            if(content!=null) {
                ErrorResponse = JsonParser.parseErrorResponse(content);
            }
            return ErrorResponse;
        }

        @Override
        protected void onPostExecute(List<ErrorModel> result) {
            // The screen is gone when the fragment has no activity left: nothing is shown then.
            if (getActivity() == null) return;
            progress.dismiss();

            ErrorResponse = result;

            // Any parsed reply is handled here, not only an error. Its first message is toasted
            // and the followers list is requested again through requestFollowers. A null result
            // only dismisses the dialog.
            if (ErrorResponse!=null) {
                String error = result.get(0).getMessage();
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                requestFollowers(String.format ("https://api.socialapp.example/api/user/%s/followers/", hanchuUserId));
            }
        }
    }

    /**
     * Binds FollowerModel items to row views. The adapter is also the click listener of every row,
     * and a click opens the action dialog.
     */
    public class FollowersAdapter extends RecyclerView.Adapter<FollowersAdapter.ViewHolder> implements View.OnClickListener {

        private List<FollowerModel> followerModels;

        /**
         * Shared image loader taken from the application singleton. It is used both for row
         * pictures and for the dialog picture.
         */
        private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

        public FollowersAdapter(List<FollowerModel> followerModels) {
            this.followerModels = followerModels;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.followers_listing , viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            // The adapter itself handles clicks. onClick finds the tapped row's data by reading
            // back its child views.
            view.setOnClickListener(this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            FollowerModel follow = followerModels.get(i);
            viewHolder.id.setText(follow.getUserId());
            viewHolder.userName.setText(follow.getProfileName());
            // The score is shown with a suffix, so 150 becomes "150Pts".
            viewHolder.hanchuScore.setText(String.valueOf(follow.getHanchuScore())+"Pts");

            viewHolder.rating.setRating(follow.getRating());

            viewHolder.userProfilePic.setImageUrl(follow.getProfilePicture(), imageLoader);
            // The picture URL is also written to a text view so that onClick can read it back from
            // the row without the model.
            viewHolder.userProfilePicLink.setText(follow.getProfilePicture());
            viewHolder.userProfilePic.setErrorImageResId(R.drawable.hanchu_icon);

            viewHolder.followingFrom.setText(follow.getFollowingFrom());
        }

        @Override
        public int getItemCount() {
            return followerModels.size();
        }

        /**
         * Holds the row's child views, so findViewById runs once per created row and not on every
         * bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView id;
            public TextView userName;
            public TextView hanchuScore;
            public RatingBar rating;
            public NetworkImageView userProfilePic;
            public TextView followingFrom;
            public TextView userProfilePicLink;

            public ViewHolder(View itemView) {
                super(itemView);
                id = (TextView) itemView.findViewById(R.id.id);
                userName = (TextView) itemView.findViewById(R.id.userName);
                hanchuScore = (TextView) itemView.findViewById(R.id.hanchuScore);
                rating = (RatingBar) itemView.findViewById(R.id.rating);
                userProfilePic = (NetworkImageView) itemView.findViewById(R.id.userProfilePic);
                followingFrom = (TextView) itemView.findViewById(R.id.followingFrom);
                userProfilePicLink = (TextView) itemView.findViewById(R.id.userProfilePicLink);
            }
        }

        /**
         * Dialog views kept as adapter fields. Each click overwrites them with the views of the
         * new dialog.
         */
        ImageButton userProfile, follow, report;
        TextView userNameDialog;
        NetworkImageView userProfilePic;

        public void onClick(View v){

            // v is the row root inflated in onCreateViewHolder, so its children are found by the
            // same ids the ViewHolder uses.
            ViewGroup view = (ViewGroup) v;

            // Declared final so the button listeners below can read them after onClick returns.
            final TextView userId = (TextView) view.findViewById(R.id.id);
            TextView userName = (TextView) view.findViewById(R.id.userName);
            final TextView userProfilePicLink = (TextView) view.findViewById(R.id.userProfilePicLink);

            final Dialog dialog = new Dialog(v.getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.followers_dialog);

            userProfile = (ImageButton) dialog.findViewById(R.id.userProfile);
            follow = (ImageButton) dialog.findViewById(R.id.follow);
            report = (ImageButton) dialog.findViewById(R.id.report);
            userNameDialog = (TextView) dialog.findViewById(R.id.userName);
            userProfilePic = (NetworkImageView) dialog.findViewById(R.id.userProfilePic);

            userProfilePic.setImageUrl(userProfilePicLink.getText().toString(), imageLoader);
            userProfilePic.setErrorImageResId(R.drawable.hanchu_icon);

            userNameDialog.setText(userName.getText());

            userProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(v.getContext(), OtherUserProfileActivity.class);
                    // The target's id and picture URL go to the profile screen under these extra
                    // keys. That screen must read them under the same names.
                    intent.putExtra("SellerIdFromGameProfile", userId.getText().toString());
                    intent.putExtra("SellerPicFromGameProfile", userProfilePicLink.getText().toString());
                    v.getContext().startActivity(intent);
                }
            });

            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String mUserId = userId.getText().toString();
                    // The target id is appended after the formatted path. With stored id "12" and
                    // tapped id "34", the URL ends in /api/user/12/follow/34.
                    followUser(String.format("https://api.socialapp.example/api/user/%s/follow/", hanchuUserId)+mUserId);
                    // The dialog closes at once. followTask then shows its own progress dialog.
                    dialog.dismiss();
                }
            });
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            dialog.show();
        }
    }
}
