/*
 * Shows the reviews written about one user, with that user's name, picture and rating in a header.
 * onCreate reads the stored token and user id from preferences, and takes the header values and an
 * optional seller id from the launch extras or from the saved state. It then calls requestReview.
 * UserReviewTask fetches the list and parses it off the main thread, then shows the review count
 * and hands the list to UpdateReview, which builds the adapter. When no seller id is given, the
 * reviews of the signed-in user are loaded instead.
 */
package com.bradevik.hanchu.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.adapters.UserReviewAdapter;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.core.ConstantsAppCompact;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.UserReviewModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;
import com.bradevik.hanchu.viewHandlers.RoundedNetworkImageView;

import java.util.List;

public class UserReviewActivity extends ConstantsAppCompact {

    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    String TokenKey;
    String hanchuUserId;
    SharedPreferences sharedpreferences;
    /**
     * Written on the background thread in doInBackground and again on the main thread in
     * onPostExecute. UpdateReview builds its adapter from this list, so the list must be set
     * before UpdateReview runs.
     */
    List<UserReviewModel> userReviewModels;

    /**
     * Shown by each UserReviewTask in onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog progress;

    TextView userName;
    RoundedNetworkImageView userProfilePic;
    TextView reviews;
    RatingBar userRating;
    EditText userComment;

    /**
     * These four values come from the intent extras on a fresh launch, or from the saved bundle
     * after recreation. Any of them may be null.
     */
    String UserProfilePicForReview;
    String UserNameForReview;
    String UserRatingForReview;
    String SellerIdFromGameProfile;
    private ImageLoader imageLoader =  AppControllerActivity.getInstance().getImageLoader();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_review_display_layout);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        userRating = (RatingBar) findViewById(R.id.userRating);
        userComment = (EditText) findViewById(R.id.userComment);
        reviews = (TextView) findViewById(R.id.reviews);
        userName = (TextView) findViewById(R.id.userName);
        userProfilePic = (RoundedNetworkImageView) findViewById(R.id.userProfilePic);

        // The token and the user id each sit in their own preferences file, under a key with the
        // same name as the file. A missing value reads as an empty string and is still used to
        // build the request.
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");

        // A null bundle means a fresh launch, so the extras are read. Otherwise the values written
        // by onSaveInstanceState are read back. getSerializable can read them because putString
        // stored Strings, and String is Serializable.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                SellerIdFromGameProfile = null;
                UserProfilePicForReview = null;
                UserNameForReview = null;
                UserRatingForReview = null;
            } else {
                SellerIdFromGameProfile = extras.getString("SellerIdFromGameProfile");
                UserProfilePicForReview = extras.getString("UserProfilePicForReview");
                UserNameForReview = extras.getString("UserNameForReview");
                UserRatingForReview = extras.getString("UserRatingForReview");
            }
        } else {
            SellerIdFromGameProfile = (String) savedInstanceState.getSerializable("SellerIdFromGameProfile");
            UserProfilePicForReview = (String) savedInstanceState.getSerializable("UserProfilePicForReview");
            UserNameForReview = (String) savedInstanceState.getSerializable("UserNameForReview");
            UserRatingForReview = (String) savedInstanceState.getSerializable("UserRatingForReview");
        }

        userName.setText(UserNameForReview);
        userProfilePic.setImageUrl(UserProfilePicForReview, imageLoader);

        // The string must hold a whole number. For example "4" sets four stars.
        if (UserRatingForReview != null && !UserRatingForReview.equals("")) {
            userRating.setRating(Integer.valueOf(UserRatingForReview));
        }

        // A non-empty seller id picks that seller's reviews, so "17" requests the reviews path for
        // user 17. Otherwise the signed-in user's id is used.
        if (SellerIdFromGameProfile != null && !SellerIdFromGameProfile.equals("")) {
            requestReview(String.format("https://api.gameshop.example/api/user/%s/reviews/", SellerIdFromGameProfile));

        } else {
            requestReview(String.format("https://api.gameshop.example/api/user/%s/reviews/", hanchuUserId));

        }


    }

    /**
     * Keeps the extras for the recreated screen, which reads them back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SellerIdFromGameProfile", SellerIdFromGameProfile);
        outState.putString("UserProfilePicForReview", UserProfilePicForReview);
        outState.putString("UserNameForReview", UserNameForReview);
        outState.putString("UserRatingForReview", UserRatingForReview);
    }

    /**
     * Builds a GET request that carries the stored token and runs it on a fresh UserReviewTask.
     * Each call starts its own task and its own progress dialog.
     */
    public void requestReview(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);
        UserReviewTask task = new UserReviewTask();
        task.execute(requestPackage);

    }

    /**
     * A new layout manager and a new adapter are created on every call. The existing adapter is
     * not updated.
     */
    protected void UpdateReview() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        UserReviewAdapter adapter = new UserReviewAdapter(userReviewModels);
        recyclerView.setAdapter(adapter);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs the request and
     * the parsing on a worker thread.
     */
    public class UserReviewTask extends AsyncTask<RequestPackage, String, List<UserReviewModel>> {
        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(UserReviewActivity.this, "", "Please wait...", true);
        }

        @Override
        protected List<UserReviewModel> doInBackground(RequestPackage... params) {
            // When the request yields null, no parsing happens and the previous list is returned.
            // On the first run that list is null.
            String content = HttpManagerHandler.getData(params[0]);
            if (content != null) {
                userReviewModels = JsonParser.parseUserReview(content);
            }
            return userReviewModels;
        }

        @Override
        protected void onPostExecute(List<UserReviewModel> result) {
            userReviewModels = result;
            // The dialog is dismissed before the null check, so it closes on failure as well.
            progress.dismiss();
            if (result != null) {
                // The header shows how many reviews were parsed. For example, 3 models display
                // "3".
                String reviewSize = String.valueOf(result.size());
                reviews.setText(reviewSize);
                UpdateReview();
            }
        }
    }
}
