/*
 * Shows the stored user's profile. On creation it reads a saved token and user id, then starts
 * three background GET requests: one for the user record, one for followers and one for following.
 * It fills the score, rating, title, picture and follow counts as each result arrives. Each
 * request is built as a RequestPackage, fetched through HttpManagerHandler inside an AsyncTask and
 * parsed by JsonParser, and the task's onPostExecute writes the widgets on the main thread. The
 * followers and following tasks share the followerModels field. The user task keeps the name,
 * rating and picture URL in fields that the rating button later passes on. The remaining listeners
 * open other screens, and the back key always returns to MainActivity.
 */
package com.bradevik.hanchu.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.WelcomeScreen;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.core.ConstantsAppCompact;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.models.FollowerModel;
import com.bradevik.hanchu.models.UserModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.List;

public class UserProfileActivity extends ConstantsAppCompact {

    List<UserModel> userModels;
    NetworkImageView userProfilePic;
    /**
     * Shared by followersTask and followingTask. Each background call overwrites it when a body
     * arrives, and each onPostExecute overwrites it again with its own result, so it holds
     * whichever list was written last.
     */
    List<FollowerModel>followerModels;
    ProgressDialog progress;
    TextView userName;
    TextView hanchuScore;
    RatingBar userRating;
    CoordinatorLayout coordinatorLayout;
    CollapsingToolbarLayout collapsingToolbar;
    FloatingActionButton fab;
    ImageButton library;
    Button followers;
    Button following;
    LinearLayout followLayout;
    LinearLayout purchases;
    RatingBar userRatingInput;
    ImageButton ratingHelp;
    EditText userComment;
    ImageButton purchasesButton;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    List<ErrorModel>errorModels;
    ImageButton notification;
    ImageButton home;
    /**
     * Fetched from the AppControllerActivity singleton when the activity object is constructed,
     * before onCreate runs; the NetworkImageView uses it to load the profile picture.
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();
    ImageButton help;
    Dialog dialog;
    /**
     * These three fields are written only by userTask.onPostExecute and read by the ratingHelp
     * listener, so before the user response arrives they hold null, 0 and null.
     */
    String userProfilePicString;
    int mUserRating;
    ImageButton cart;
    String mUserName;
    LinearLayout userRatingLayout;

    /**
     * The same field is reused for two different preference files; after onCreate it refers to the
     * user-id file.
     */
    SharedPreferences sharedpreferences;
    String TokenKey;
    String hanchuUserId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_profile_new_layout);


        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinator);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        // A transparent expanded title hides the user name while the toolbar is open, so the name
        // set later by userTask shows only once the toolbar collapses.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));

        userName = (TextView)findViewById(R.id.userName);
        hanchuScore = (TextView)findViewById(R.id.hanchuScore);
        userRating = (RatingBar)findViewById(R.id.userRating);
        userProfilePic = (NetworkImageView)findViewById(R.id.userProfilePic);
        userRatingLayout = (LinearLayout)findViewById(R.id.userRatingLayout);
        help = (ImageButton)findViewById(R.id.help);
        ratingHelp = (ImageButton)findViewById(R.id.ratingHelp);

        fab = (FloatingActionButton)findViewById(R.id.fab);
        followers = (Button)findViewById(R.id.followers);
        following = (Button)findViewById(R.id.following);


        purchasesButton = (ImageButton)findViewById(R.id.purchasesButton);

        purchases = (LinearLayout)findViewById(R.id.purchases);


        // The token and the user id are kept in separate private preference files, each under a
        // key equal to its file name. A missing value reads as an empty string, and that string is
        // still passed to every request and built into the URLs.
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");
        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");




        home = (ImageButton)findViewById(R.id.home);

        notification = (ImageButton)findViewById(R.id.notification);
        library = (ImageButton)findViewById(R.id.library);
        cart = (ImageButton)findViewById(R.id.cart);

        followLayout = (LinearLayout)findViewById(R.id.followLayout);



        // The three requests are started back to back without waiting on each other, and each
        // fills its own part of the screen when done. AsyncTask.execute uses a single serial
        // executor on current Android versions, so the background work runs in this order.
        userData("https://api.shop.example/api/user/" + hanchuUserId);
        requestFollowers(String.format("https://api.shop.example/api/user/%s/followers/", hanchuUserId));
        requestFollowing(String.format("https://api.shop.example/api/user/%s/following/", hanchuUserId));


        purchasesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // This finish() and the ones in the notification, home, library, cart and
                // follow-row handlers take the profile off the back stack. The settings, rating,
                // followers and following buttons leave it in place, so returning from those
                // screens comes back here.
                Intent intent = new Intent(UserProfileActivity.this, PurchasesAndSalesActivity.class);
                startActivity(intent);
                finish();

            }
        });



        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(UserProfileActivity.this, SettingsListActivity.class);
                startActivity(intent);
            }
        });


        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on every tap and stored in the field, and the OK listener
                // reads the field, so it dismisses the most recently created dialog.
                dialog = new Dialog(UserProfileActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.hanchu_score_popup);

                Button ok = (Button)dialog.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();


            }
        });

        ratingHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The rating is sent as a string. If tapped before userTask finishes, the extras
                // carry a null name, a null picture and "0".
                String mUserRatingString = String.valueOf(mUserRating);

                Intent intent = new Intent(UserProfileActivity.this, UserReviewActivity.class);

                intent.putExtra("UserProfilePicForReview", userProfilePicString);
                intent.putExtra("UserNameForReview", mUserName);
                intent.putExtra("UserRatingForReview", mUserRatingString);

                    startActivity(intent);

            }
        });

                // Registering the listener makes the rating row clickable, but the handler does
                // nothing.
                userRatingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {



                    }
                });

        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    Intent intent = new Intent(UserProfileActivity.this, AlertsActivity.class);
                    startActivity(intent);
                    finish();

            }
        });


        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    Intent intent = new Intent(UserProfileActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
            }
        });


        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(UserProfileActivity.this, LibraryActivity.class);
                startActivity(intent);
                finish();
            }
        });

                    cart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(UserProfileActivity.this, CartActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                        Intent intent = new Intent(UserProfileActivity.this, FollowActivity.class);
                        startActivity(intent);
                        finish();

            }
        });


        followers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                        Intent intent = new Intent(UserProfileActivity.this, FollowActivity.class);
                        // Only this button adds the FollowersFragment extra, passed as the string
                        // "true". The following button and the follow row start the same activity
                        // without it.
                        intent.putExtra("FollowersFragment", "true");
                        startActivity(intent);

            }
        });


        following.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                        Intent intent = new Intent(UserProfileActivity.this, FollowActivity.class);
                        startActivity(intent);

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean b = true;
            // Trace of the branches. The userProfile item opens a new copy of this screen and
            // returns true. The welcomeScreen item opens its screen and returns true. The
            // action_settings and filter items open their screen and then return the result of
            // super. Any other id goes straight to super.
            int id = item.getItemId();

            if (id == R.id.userProfile) {
                Intent Main = new Intent(this, UserProfileActivity.class);
                startActivity(Main);
            } else {
                if (id == R.id.action_settings) {
                    Intent Main = new Intent(this, SettingsListActivity.class);
                    startActivity(Main);
                }
                if (id == R.id.filter) {
                    Intent Main = new Intent(this, FiltersActivity.class);
                    startActivity(Main);
                }
                if (id == R.id.welcomeScreen) {
                    Intent Main = new Intent(this, WelcomeScreen.class);
                    startActivity(Main);
                } else {
                    // Settings and filter items also fall through to the default handling
                    b = super.onOptionsItemSelected(item);
                }
            }


        return b;
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen, instead of returning to
        // whichever screen opened the profile.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Builds a GET for the user record with the stored token. Each call creates a new task because
     * an AsyncTask instance can be executed only once.
     */
    public void userData(String hanchuUrl){

        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(hanchuUrl);
        p.setToken(TokenKey);

        userTask task = new userTask();
        task.execute(p);

    }

    /**
     * Same request shape as userData, with the response handled by followersTask.
     */
    public void requestFollowers(String hanchuUrl){

        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(hanchuUrl);
        p.setToken(TokenKey);

        followersTask task = new followersTask();
        task.execute(p);

    }

    /**
     * Same request shape as userData, with the response handled by followingTask and parsed with
     * parseFollowing.
     */
    public void requestFollowing(String hanchuUrl){

        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(hanchuUrl);
        p.setToken(TokenKey);

        followingTask task = new followingTask();
        task.execute(p);

    }

    /**
     * Counts the entries in the following list and writes the count on the following button; the
     * list itself is not displayed.
     */
    public class followingTask extends AsyncTask<RequestPackage, String, List<FollowerModel>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<FollowerModel> doInBackground(RequestPackage... params) {

            // When getData gives null, parsing is skipped and the current followerModels value is
            // returned. That value may be null or a list that followersTask stored.
            String content = HttpManagerHandler.getData(params[0]);

            if (content != null) {
                followerModels = JsonParser.parseFollowing(content);
            }

            return followerModels;
        }

        @Override
        protected void onPostExecute(List<FollowerModel> result) {
            // A null result leaves the button text unchanged. Example: a parsed list of 3 entries
            // sets the label to "Following 3".
            followerModels = result;

            if (result != null) {
                String followingCount = String.valueOf(followerModels.size());


                following.setText("Following " + followingCount);

            }

        }
    }

    /**
     * Counts the entries in the followers list and writes the count on the followers button.
     */
    public class followersTask extends AsyncTask<RequestPackage, String, List<FollowerModel>> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * This uses parseFollowers, whereas the following task uses parseFollowing. The same
         * null-response rule applies: it falls back to the current field value.
         */
        @Override
        protected List<FollowerModel> doInBackground(RequestPackage... params) {
            String content = HttpManagerHandler.getData(params[0]);

            if (content != null) {
                followerModels = JsonParser.parseFollowers(content);
            }

            return followerModels;
        }

        @Override
        protected void onPostExecute(List<FollowerModel> result) {
            // Example: 12 parsed followers give the label "Followers 12". A null result keeps the
            // previous text but still sets the shared field to null.
            followerModels = result;

            if (result != null) {
                String followersCount = String.valueOf(followerModels.size());


                followers.setText("Followers " + followersCount);

            }

        }
    }


    /**
     * Loads the profile record. JsonParser yields a list, and only its first element is used.
     */
    public class userTask extends AsyncTask<RequestPackage, String, List<UserModel>> {

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected List<UserModel> doInBackground(RequestPackage... params) {

            // As in the follow tasks, a null response skips parsing, and the current userModels
            // value is returned, which is null on the first load.
            String content = HttpManagerHandler.getData(params[0]);

            if (content != null) {
                userModels = JsonParser.parseUser(content);
            }

            return userModels;
        }

        @Override
        protected void onPostExecute(List<UserModel> result) {
            userModels = result;

            // A non-null result must hold at least one element, because get(0) on an empty list
            // throws IndexOutOfBoundsException.
            if (result != null) {


                hanchuScore.setText(String.valueOf(userModels.get(0).getHanchuScore()));
                userRating.setRating(result.get(0).getRating());
                // The rating is shown in the RatingBar and also kept in mUserRating, so the rating
                // button can forward it to the review screen.
                mUserRating = (result.get(0).getRating());
                mUserName = (result.get(0).getProfileName());
                collapsingToolbar.setTitle(mUserName);
                // The same URL is saved in userProfilePicString for the review screen, and the app
                // icon drawable is registered as the image to show when loading fails.
                userProfilePic.setImageUrl(result.get(0).getProfilePicture(), imageLoader);
                userProfilePicString = result.get(0).getProfilePicture();
                userProfilePic.setErrorImageResId(R.drawable.hanchu_icon);

            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the resume to AppsFlyer; onPause below makes the matching pause call, so the two
        // stay paired with the activity lifecycle.
        AppsFlyerLib.onActivityResume(this);


    }

    @Override
    public void onPause() {
        super.onPause();

        AppsFlyerLib.onActivityPause(this);
    }


}
