/*
 * Shows the people the signed-in user follows, loaded from the server with the token and user id
 * kept in shared preferences, and lets the viewer open a person's profile or unfollow them from a
 * per-row dialog. onCreateView and onRefresh check connectivity first, then requestFollowers
 * starts a FollowersTask that fetches and parses the list in the background and, back on the UI
 * thread, shows the error panel, the followingError panel or the recycler. Rows come from
 * FollowingAdapter, and tapping one opens a dialog whose unfollow button runs UnfollowTask. That
 * task shows a progress dialog and, when the server sends back messages, toasts the first one and
 * reloads the list. Both tasks write the shared followerModels and ErrorResponse fields from their
 * background and UI steps.
 */
package com.bradevik.hanchu.activities.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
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

public class FollowingFragment extends ConstantsFragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Auth token from the HANCHU_TOKEN preference file, or an empty string when none is stored; it
     * is attached to every request this fragment builds.
     */
    String TokenKey;
    /**
     * Signed-in user's id, which fills the path of both the following request and the unfollow
     * request.
     */
    String hanchuUserId;
    SharedPreferences sharedpreferences;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    RelativeLayout error;
    RelativeLayout menuBar;
    RelativeLayout networkError;
    RelativeLayout followingError;
    Button networkSettings;
    /**
     * Last parsed list of followed users, written by FollowersTask on both its background and UI
     * threads and read by updateRecycler to build the adapter.
     */
    private List<FollowerModel> followerModels;
    private SwipeRefreshLayout swipeRefreshLayout;
    List<FollowersTask> followersTasks;
    /**
     * Blocking dialog created in UnfollowTask.onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog progress;
    /**
     * Server messages from the latest unfollow request, written by both steps of UnfollowTask.
     */
    List<ErrorModel> ErrorResponse;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        followersTasks = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout must contain the recycler, progress bar, refresh layout, three
        // panels and settings button looked up below.
        View view = inflater.inflate(R.layout.followers_recycler_view, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        //Retrieve Stored Token Key via prefs
        sharedpreferences = getActivity().getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN","");
        // Retrieve Stored User ID via shared prefs
        sharedpreferences = getActivity().getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        // The token and the user id live in two separate preference files, each holding one key
        // with the file's own name; after this line sharedpreferences refers to the user-id file.
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID","");
        //Setup Layout manager for recycler views
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        error = view.findViewById(R.id.error);
        networkSettings = view.findViewById(R.id.networkSettings);
        networkError = view.findViewById(R.id.networkError);
        followingError = view.findViewById(R.id.followingError);
        // Looked up in the host activity's view rather than this fragment's, so the activity
        // layout must provide menuBar.
        menuBar = getActivity().findViewById(R.id.menuBar);
        // When offline no request is sent and only the network panel stays visible; its button
        // opens the system wireless settings.
        if (isOnline()) {
            progressBar.setVisibility(View.VISIBLE);
            // The stored user id fills the %s; for example an id of 42 gives a path ending in
            // user/42/following/.
            String uri = String.format("https://service.example/api/user/%s/following/", hanchuUserId);
            requestFollowers(uri);
        } else {
            networkError.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            followingError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        networkSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onRefresh() {
        // The refresh spinner stays on until FollowersTask.onPostExecute or the offline branch
        // below turns it off.
        swipeRefreshLayout.setRefreshing(true);
        if (isOnline()) {
            String uri = String.format("https://service.example/api/user/%s/following/", hanchuUserId);
            requestFollowers(uri);
        } else {
            networkError.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            followingError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * A new adapter is built from followerModels on every successful load, held in a local
     * variable rather than the adapter field.
     */
    protected void updateRecycler() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        FollowingAdapter adapter = new FollowingAdapter(followerModels);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Binds each FollowerModel into a row and serves as the click listener for every row. The row
     * keeps the user id and picture link in TextViews so onClick can read them back from the
     * tapped view instead of looking up a position.
     */
    public class FollowingAdapter extends RecyclerView.Adapter<FollowingAdapter.ViewHolder>
            implements View.OnClickListener {
        private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();
        private List<FollowerModel> followerModels;
        /**
         * Dialog views are reassigned each time a row is tapped, so these fields always point at
         * the most recently opened dialog.
         */
        TextView userNameDialog;
        ImageButton userProfile;
        ImageButton unfollow;
        ImageButton report;
        NetworkImageView userProfilePic;
        public FollowingAdapter(List<FollowerModel> followerModels) {
            this.followerModels = followerModels;
        }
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
        @Override
        public FollowingAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                              int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.followers_listing, viewGroup, false);
            FollowingAdapter.ViewHolder vh = new FollowingAdapter.ViewHolder(view);
            // The adapter itself listens on the row root, so onClick receives that root view and
            // must cast it to reach the child TextViews.
            view.setOnClickListener(this);
            return vh;
        }
        @Override
        public void onBindViewHolder(FollowingAdapter.ViewHolder viewHolder, int position) {
            FollowerModel follow = followerModels.get(position);
            viewHolder.id.setText(follow.getUserId());
            viewHolder.userName.setText(follow.getProfileName());
            // A score of 120 is shown as "120Pts", with no space.
            viewHolder.hanchuScore.setText(String.valueOf(follow.getHanchuScore()) + "Pts");
            viewHolder.rating.setRating(follow.getRating());
            // Loaded through the shared Volley ImageLoader; the icon set two lines below is shown
            // when the download fails.
            viewHolder.userProfilePic.setImageUrl(follow.getProfilePicture(), imageLoader);
            // Keeping the link as text lets onClick hand it to the dialog's image and to the
            // profile screen.
            viewHolder.userProfilePicLink.setText(follow.getProfilePicture());
            viewHolder.userProfilePic.setErrorImageResId(R.drawable.hanchu_icon);
            viewHolder.followingFrom.setText(follow.getFollowingFrom());
        }
        // Return the size of your itemsData (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return followerModels.size();
        }
        @Override
        public void onClick(View view) {
            // The cast holds only while the root of followers_listing is a ViewGroup.
            ViewGroup rowView = (ViewGroup) view;

            // Declared final so the listeners created below can still read these views when their
            // buttons are clicked later.
            final TextView userId = (TextView) rowView.findViewById(R.id.id);
            TextView userName = (TextView) rowView.findViewById(R.id.userName);
            final TextView userProfilePicLink = (TextView) rowView.findViewById(R.id.userProfilePicLink);
            final Dialog dialog = new Dialog(view.getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.following_dialog);
            userProfile = dialog.findViewById(R.id.userProfile);
            unfollow = dialog.findViewById(R.id.unfollow);
            report = dialog.findViewById(R.id.report);
            userNameDialog = dialog.findViewById(R.id.userName);
            userProfilePic = dialog.findViewById(R.id.userProfilePic);
            userProfilePic.setImageUrl(userProfilePicLink.getText().toString(), imageLoader);
            userProfilePic.setErrorImageResId(R.drawable.hanchu_icon);
            userNameDialog.setText(userName.getText());
            userProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    Intent intent = new Intent(clickedView.getContext(), OtherUserProfileActivity.class);
                    // The receiving activity must read these same extra keys.
                    intent.putExtra("SellerIdFromGameProfile",userId.getText().toString());
                    intent.putExtra("SellerPicFromGameProfile",userProfilePicLink.getText().toString());
                    clickedView.getContext().startActivity(intent);
                }
            });
            unfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    String mUserId = userId.getText().toString();
                    // The signed-in id goes into the path and the target id is appended after the
                    // trailing slash; user 7 unfollowing user 42 gives user/7/unfollow/42.
                    String uri = String.format("https://service.example/api/user/%s/unfollow/", hanchuUserId) + mUserId;
                    unfollowUser(uri);
                    // Dismissed right after the task starts; UnfollowTask's own progress dialog
                    // covers the wait.
                    dialog.dismiss();
                }
            });
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                }
            });
            dialog.show();
        }
    }
    /**
     * Each call starts a fresh FollowersTask, so overlapping calls such as a refresh during the
     * first load each overwrite followerModels, and the last to finish decides what is shown.
     */
    public void requestFollowers(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);

        FollowersTask followersTask = new FollowersTask();
        followersTask.execute(requestPackage);
    }
    /**
     * Same request shape as requestFollowers but with DELETE; the outcome is handled in
     * UnfollowTask.
     */
    public void unfollowUser(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("DELETE");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);
        UnfollowTask unfollowTask = new UnfollowTask();
        unfollowTask.execute(requestPackage);
    }
    /**
     * Sends the unfollow request, then on the UI thread reports the server's message and reloads
     * the list.
     */
    public class UnfollowTask extends AsyncTask<RequestPackage, String, List<ErrorModel>> {

        @Override
        protected void onPreExecute() {
            // Kept in the shared progress field so onPostExecute can dismiss it.
            progress= ProgressDialog.show(getActivity(), "",
                    "Please wait...", true);
        }
        @Override
        protected List<ErrorModel> doInBackground(RequestPackage... params) {
            // Cleared first, so a failed request gives null and not the previous request's message.
            ErrorResponse = null;
            String content = HttpManagerHandler.getData(params[0]);
            if(content != null) {
                // The result is written to the shared field from the background thread.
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
            // With no content the result is null, so nothing is toasted and the list is not
            // reloaded.
            if (result != null) {
                String error = result.get(0).getMessage();
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                // Reloading fetches the list again so the unfollowed user drops out of it.
                requestFollowers(String.format("https://service.example/api/user/%s/following/", hanchuUserId));
            }
        }
    }
    /**
     * Fetches and parses the following list, then chooses which panel to show.
     */
    public class FollowersTask extends AsyncTask<RequestPackage, String, List<FollowerModel>> {
        /**
         * Nothing to do here; onCreateView makes the progress bar visible and onRefresh turns on
         * the refresh spinner before starting the task.
         */
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected List<FollowerModel> doInBackground(RequestPackage... params) {
            String content = HttpManagerHandler.getData(params[0]);
            if(content != null) {
                // A null response returns whatever list was loaded before, so a
                // failed refresh may keep showing the old data instead of the error panel.
                followerModels = JsonParser.parseFollowing(content);
            }
            return followerModels;
        }
        @Override
        protected void onPostExecute(List<FollowerModel> result) {
            // Both loading indicators are cleared, whichever one was started.
            progressBar.setVisibility(View.INVISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            followerModels = result;
            // A null result shows the generic error panel, an empty list shows the followingError
            // panel, and anything else shows the recycler; the network panel is hidden in all
            // three cases.
            if (followerModels == null) {
                error.setVisibility(View.VISIBLE);
                followingError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else if (followerModels.size() == 0) {
                followingError.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                error.setVisibility(View.GONE);
                followingError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                updateRecycler();
            }
        }
    }
}
