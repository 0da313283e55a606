/*
 * Shows another user's public profile. It takes that user's id and picture from the launching
 * intent or saved state, fetches the profile over HTTP with the stored token, and fills the score,
 * rating and collapsing title from the first parsed user. The follow and unfollow buttons send
 * POST and DELETE requests built from the signed-in user's id and the shown user's id. While they
 * run, a blocking progress dialog is shown, and afterwards the first message of the parsed reply
 * appears in a toast. Each request runs in its own AsyncTask whose background step writes a shared
 * list field, which onPostExecute then sets to its result. Navigation buttons start another screen
 * and close this one, and the rating help button passes the fetched name and rating on to the
 * review screen.
 */
package com.bradevik.hanchu.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.adapters.UserReviewAdapter;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.core.ConstantsAppCompact;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.models.UserModel;
import com.bradevik.hanchu.models.UserReviewModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.List;

public class OtherUserProfileActivity extends ConstantsAppCompact {

    /**
     * Taken from the app-wide controller when the activity object is built, and used by the
     * NetworkImageView to fetch the profile picture.
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();
    ImageButton ratingHelp,help,home,notification,library,cart,userProfile,libraryButton;
    Button unfollow;
    TextView hanchuScore, userName,userRatingTextView;
    RecyclerView recyclerView;
    Button follow;
    RatingBar userRating;
    NetworkImageView userProfilePic;
    FloatingActionButton report;
    SharedPreferences sharedpreferences;
    /**
     * Id of the shown user. It goes into the profile URL, the follow and unfollow URLs, and the
     * extras passed to the library and review screens.
     */
    String SellerIdFromGameProfile;
    /**
     * TokenKey and hanchuUserId are read from shared preferences in onCreate and default to an
     * empty string when nothing was stored. mUserName is set only when the profile reply arrives.
     */
    String TokenKey,hanchuUserId,mUserName;
    String SellerPicFromGameProfile;
    /**
     * Shared by the follow and unfollow tasks: each onPreExecute assigns a new dialog here, and
     * the matching onPostExecute dismisses whatever the field holds at that moment.
     */
    ProgressDialog progress;
    ImageButton dotsImage;
    RatingBar userReviewRating;
    EditText userComment;
    /**
     * Rating of the shown user, 0 until the profile reply sets it. It is passed on as text to the
     * review screen.
     */
    int mUserRating;
    Button saveReview;
    CoordinatorLayout coordinatorLayout;
    CollapsingToolbarLayout collapsingToolbar;


    /**
     * Each of these lists is written from the background thread in doInBackground and then set
     * again to the returned result in onPostExecute on the main thread.
     */
    List<UserReviewModel> userReviewModels;
    List<UserModel> userModels;
    List<ErrorModel> ErrorResponse;
    LinearLayoutManager layoutManager;
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.other_user_profile_new_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title hides the profile name while the toolbar is open, so the
        // name shows only in the collapsed bar.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));
        userProfilePic = (NetworkImageView) findViewById(R.id.userProfilePic);
        userRatingTextView = (TextView) findViewById(R.id.userRatingTextView);
        report = (FloatingActionButton) findViewById(R.id.report);
        help = (ImageButton) findViewById(R.id.help);
        ratingHelp = (ImageButton) findViewById(R.id.ratingHelp);
        hanchuScore = (TextView) findViewById(R.id.hanchuScore);
        userRating = (RatingBar) findViewById(R.id.userRating);
        follow = (Button) findViewById(R.id.follow);
        unfollow = (Button) findViewById(R.id.unfollow);
        libraryButton = (ImageButton) findViewById(R.id.libraryButton);
        // The token and the user id live in two separate preference files, each under a key of the
        // same name. Reusing the one field only switches which file is read next.
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");
        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");
        //Navigation Bar Functionalities
        home = (ImageButton) findViewById(R.id.home);
        notification = (ImageButton) findViewById(R.id.notification);
        library = (ImageButton) findViewById(R.id.library);
        cart = (ImageButton) findViewById(R.id.cart);
        userProfile = (ImageButton) findViewById(R.id.userProfile);


        // A fresh start reads the seller from the intent extras, and with no extras both values
        // stay null. A recreated activity instead reads what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                SellerIdFromGameProfile = null;
                SellerPicFromGameProfile = null;
            } else {
                SellerIdFromGameProfile= extras.getString("SellerIdFromGameProfile");
                SellerPicFromGameProfile= extras.getString("SellerPicFromGameProfile");
            }
        } else {
            // The values were stored with putString; a String is Serializable, so getSerializable
            // returns them and the cast holds.
            SellerIdFromGameProfile= (String) savedInstanceState.getSerializable("SellerIdFromGameProfile");
            SellerPicFromGameProfile= (String) savedInstanceState.getSerializable("SellerPicFromGameProfile");
        }
        userProfilePic.setImageUrl(SellerPicFromGameProfile, imageLoader);
        // The error image is shown when the request for the URL set above fails.
        userProfilePic.setErrorImageResId(R.drawable.hanchu_icon);
        // Starts the asynchronous profile fetch. Score, rating and title keep their layout values
        // until sellerInfoTask.onPostExecute runs.
        sellerInfo("https://api.store.example/api/user/" + SellerIdFromGameProfile);

        libraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherUserProfileActivity.this,LibraryAndHistoryActivity.class);
                intent.putExtra("SellerIdFromGameProfile", SellerIdFromGameProfile);
                intent.putExtra("SellerPicFromGameProfile", SellerPicFromGameProfile);
                startActivity(intent);
                // Calling finish() means back from the library screen does not return to this
                // profile.
                finish();
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Report User?");
                builder.setMessage("Are you sure?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing, but close the dialog
                                dialog.dismiss();
                            }
                        });
                builder.show();

            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // custom dialog
                final Dialog dialog = new Dialog(OtherUserProfileActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.hanchu_score_popup);
                dialog.show();
            }
        });
        // The review screen gets the name and rating from the profile reply. If tapped before the
        // reply arrives, it receives a null name and the text "0".
        ratingHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mUserRatingString = String.valueOf(mUserRating);
                Intent review = new Intent(OtherUserProfileActivity.this, UserReviewActivity.class);
                review.putExtra("SellerIdFromGameProfile", SellerIdFromGameProfile);
                review.putExtra("UserProfilePicForReview", SellerPicFromGameProfile);
                review.putExtra("UserNameForReview", mUserName);
                review.putExtra("UserRatingForReview", mUserRatingString);
                startActivity(review);
            }
        });
        // Each navigation button from here on starts its screen and then finishes this one.
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherUserProfileActivity.this,AlertsActivity.class);
                startActivity(intent);
                finish();
            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherUserProfileActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherUserProfileActivity.this,LibraryActivity.class);
                startActivity(intent);
                finish();
            }
        });
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherUserProfileActivity.this,CartActivity.class);
                startActivity(intent);
                finish();
            }
        });
        userProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherUserProfileActivity.this,UserProfileActivity.class);
                startActivity(intent);
                finish();
            }
        });
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mUserId = SellerIdFromGameProfile;
                // Example: with signed-in id 7 and shown id 42 the URL ends in
                // /api/user/7/follow/42. An empty stored id leaves the first segment blank:
                // /api/user//follow/42.
                followUser(String.format("https://api.store.example/api/user/%s/follow/", hanchuUserId) + mUserId );
            }
        });
        unfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mUserId = SellerIdFromGameProfile;
                // Same URL shape as follow with the unfollow path; unfollowUser sends it as
                // DELETE.
                unfollowUser(String.format("https://api.store.example/api/user/%s/unfollow/", hanchuUserId) + mUserId );
            }
        });
    }

    /**
     * Keeps the seller's id and picture for the recreated screen, which reads them back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SellerIdFromGameProfile", SellerIdFromGameProfile);
        outState.putString("SellerPicFromGameProfile", SellerPicFromGameProfile);
    }

    /**
     * Back always opens the main screen instead of returning to the previous one, and this profile
     * is closed.
     */
    @Override
    public void onBackPressed(){
        Intent intent = new Intent(OtherUserProfileActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Builds an authenticated GET request and runs it off the main thread. The result is applied
     * in sellerInfoTask.onPostExecute.
     */
    private void sellerInfo (String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);
        sellerInfoTask task = new sellerInfoTask();
        task.execute(requestPackage);
    }
    public class sellerInfoTask extends AsyncTask<RequestPackage, String, List<UserModel>> {

        protected void onPreExecute () {


        }

        protected List<UserModel> doInBackground (RequestPackage...param){

            // When content is null nothing is parsed, and the task returns whatever userModels
            // already held, which is null if no earlier task set it.
            String content = HttpManagerHandler.getData(param[0]);
            if (content != null) {
                userModels = JsonParser.parseUser(content);
            }
            return userModels;
        }
        protected void onPostExecute(List<UserModel> result) {
            userModels = result;
            // Only the first parsed user is read. Its name is kept for the review screen and also
            // shown as the toolbar title.
            if (result != null ) {
              hanchuScore.setText(String.valueOf(result.get(0).getHanchuScore()));
                userRating.setRating(result.get(0).getRating());
                mUserName = result.get(0).getProfileName();
                collapsingToolbar.setTitle(result.get(0).getProfileName());
                // The same rating given to the rating bar is kept as an int so the review button
                // can pass it on.
                mUserRating = result.get(0).getRating();
            }
        }
    }
    //unfollowUser

    public void unfollowUser (String uri) {
        // Same request shape as sellerInfo but sent as DELETE. The reply is parsed into message
        // models, not user data.
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("DELETE");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);
        unfollowTask task = new unfollowTask();
        task.execute(requestPackage);
    }

    public class unfollowTask extends AsyncTask<RequestPackage, String, List<ErrorModel>> {

        protected void onPreExecute () {
            // Indeterminate dialog shown on the main thread before the request starts. It stays
            // until onPostExecute dismisses it.
            progress = ProgressDialog.show(OtherUserProfileActivity.this, "", "Please wait...", true);

        }

        protected List<ErrorModel> doInBackground (RequestPackage...param){

            // Cleared first, so a failed request gives null and not the previous request's message.
            ErrorResponse = null;
            String content = HttpManagerHandler.getData(param[0]);
            if (content != null) {
                ErrorResponse = JsonParser.parseErrorResponse(content);
            }
            return ErrorResponse;
        }
        protected void onPostExecute(List<ErrorModel> result) {
            progress.dismiss();
            ErrorResponse = result;
            if (result != null ) {
                // Only the first message of the parsed reply is shown. Nothing is shown when no
                // reply was parsed.
                String error = result.get(0).getMessage();
                Toast.makeText(getApplicationContext(),error,Toast.LENGTH_SHORT).show();
            }

        }

    }
    //followUser

    public void followUser (String uri) {
        // Sends a POST to the URL built by the follow button's listener, with the stored token
        // attached.
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("POST");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);
        followTask task = new followTask();
        task.execute(requestPackage);
    }

    public class followTask extends AsyncTask<RequestPackage, String, List<ErrorModel>> {

        protected void onPreExecute () {
            // Same blocking dialog as the unfollow task, stored in the same shared field.
            progress = ProgressDialog.show(OtherUserProfileActivity.this, "", "Please wait...", true);

        }

        protected List<ErrorModel> doInBackground (RequestPackage...param){

            // Cleared first, so a failed request gives null and not the previous request's message.
            ErrorResponse = null;
            String content = HttpManagerHandler.getData(param[0]);
            if (content != null) {
                ErrorResponse = JsonParser.parseErrorResponse(content);
            }
            return ErrorResponse;
        }
        protected void onPostExecute(List<ErrorModel> result) {
            progress.dismiss();
            ErrorResponse = result;
            // Only a parsed reply leads on to FollowActivity. Since finish is not called here,
            // this profile stays underneath it.
            if (result != null ) {

                    String error = result.get(0).getMessage();
                    Toast.makeText(getApplicationContext(),error,Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(OtherUserProfileActivity.this,FollowActivity.class);
                    startActivity(intent);
            }

        }

    }
    @Override
    public void onResume() {
        super.onResume();    // Call the superclass method first
        // Paired with the pause call below, so the tracking library is told each time this screen
        // becomes active or inactive.
        AppsFlyerLib.onActivityResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    /**
     * Fetches reviews with an authenticated GET. A non-null parsed list is handed to UpdateReview
     * through the userReviewModels field.
     */
    public void requestReview (String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);
        UserReviewTask task = new UserReviewTask();
        task.execute(requestPackage);
    }
    public class UserReviewTask extends AsyncTask<RequestPackage, String, List<UserReviewModel>> {

        protected void onPreExecute () {

        }

        protected List<UserReviewModel> doInBackground (RequestPackage...param){

            // As in the profile task, a null content returns whatever userReviewModels already
            // held.
            String content = HttpManagerHandler.getData(param[0]);
            if (content != null) {
                userReviewModels = JsonParser.parseUserReview(content);
            }
            return userReviewModels;
        }
        protected void onPostExecute(List<UserReviewModel> result) {
            userReviewModels = result;
            // The adapter is rebuilt only when a list came back. A null result leaves the current
            // list on screen.
            if (result != null ) {
                UpdateReview();
            }

        }

    }
    /**
     * Builds a fresh layout manager and adapter on every call, so the shown list is replaced, not
     * merged. It reads userReviewModels, which onPostExecute sets just before calling here.
     */
    protected void UpdateReview(){

        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        UserReviewAdapter adapter = new UserReviewAdapter(userReviewModels);
        recyclerView.setAdapter(adapter);

    }
}
