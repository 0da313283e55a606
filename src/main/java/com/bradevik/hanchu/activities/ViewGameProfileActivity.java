/*
 * Shows one listed game item. It reads the item id, title and a from-sales flag from the launching
 * intent or the saved state, then fetches the item details with an authenticated GET and fills in
 * the price, platform, seller details and four image slots. Every network call runs in a small
 * AsyncTask subclass: each takes a RequestPackage carrying the token from shared preferences,
 * calls HttpManagerHandler.getData off the main thread, parses the JSON and updates views in
 * onPostExecute. The seller card opens a dialog that requests follower and following counts and
 * lets the user follow the seller, and the want-it button posts the item to the cart. SellerId and
 * userProfilePicLink stay null until the details response arrives. A ViewFlipper image slider
 * reacts to horizontal flings, and a two-tab pager shows the game and story fragments.
 */
package com.bradevik.hanchu.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.fragments.GameDetailFragment;
import com.bradevik.hanchu.activities.fragments.StoryFragment;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.activities.login.LoginActivity;
import com.bradevik.hanchu.core.ConstantsAppCompact;
import com.bradevik.hanchu.core.ConstantsFragment;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.models.FollowerModel;
import com.bradevik.hanchu.models.GameDetailModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;
import com.bradevik.hanchu.viewHandlers.RoundedNetworkImageView;
import com.bradevik.hanchu.viewHandlers.tabs.SlidingTabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewGameProfileActivity extends ConstantsAppCompact {
    /**
     * SellerId and userProfilePicLink come from the item details response. The three
     * FromAdapter/FromSales values come from the intent or the saved state. hanchuUserId and
     * TokenKey come from shared preferences and are empty strings when nothing is stored.
     */
    String SellerId, GameIdFromAdapter, GameTitleFromAdapter, FromSales, hanchuUserId, TokenKey, userProfilePicLink;
    SharedPreferences sharedpreferences;
    ProgressDialog progress;
    /**
     * Shared by followTask and addToCartTask, which write it both on the background thread and
     * again in onPostExecute.
     */
    List<ErrorModel> ErrorResponse;
    /**
     * Written by gameTask in doInBackground and again in onPostExecute. When a request returns
     * nothing, its previous value is returned instead.
     */
    private List<GameDetailModel> gameDetailModels;
    public List<GameDetailModel> result;
    NetworkImageView gameImage1, gameImage2, gameImage3, gameImage4, userProfilePic;
    LinearLayout buttonLayout;
    RelativeLayout userInfoLayout;
    ProgressBar progressBar;
    TextView gameTitle, price, platform, followersDialog, followingDialog, userNameDialog;
    /**
     * URLs of the cover image and the three extra links. They are kept so that all four can be
     * passed to the image viewer whichever slot is tapped.
     */
    String GameImage1, GameImage2, GameImage3, GameImage4;
    TextView hanchuScore, userName;
    RatingBar userRating;
    Button wantIt, ownIt;
    ImageButton follow, report, userProfile;
    CardView userProfileCardView;
    /**
     * Shared by followersTask and followingTask, and each overwrites it with its own parsed list.
     */
    List<FollowerModel> followerModels;
    /**
     * Creating Image Loader Object
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

    /**
     * Creating the "Swipe" View Variables
     */
    Animation slideLeft, slideRight, slideFromRight, slideFromLeft;
    ViewFlipper viewFlipper;
    /**
     * Assigned in onCreate after the flipper's touch listener is attached. Touch events arrive
     * only after onCreate returns, so both that listener and dispatchTouchEvent find it already
     * set.
     */
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be inflated before any findViewById call below, or those lookups
        // return null.
        setContentView(R.layout.view_game_profile);

        /**
         * Setting up the View Pager and its Tabs
         */
        adapter = new ViewPageAdapter(getSupportFragmentManager(), TabTitles, Numboftabs);
        // TabTitles and Numboftabs are declared near the end of the class, but as field
        // initializers they already hold their values when onCreate runs.
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        tabs = (SlidingTabLayout)findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(viewPager);

        /**
         * Setting the Authentication Token Value from Shared Preferences
         */
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        // When no token is stored this is an empty string, and every request below still sends it.
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        /**
         * Mapping to the respective views (TextViews and NetworkImageViews)
         */
        gameImage1 = (NetworkImageView)findViewById(R.id.gameImage1);
        gameImage2 = (NetworkImageView)findViewById(R.id.gameImage2);
        gameImage3 = (NetworkImageView)findViewById(R.id.gameImage3);
        gameImage4 = (NetworkImageView)findViewById(R.id.gameImage4);
        buttonLayout = (LinearLayout)findViewById(R.id.buttonLayout);
        userInfoLayout = (RelativeLayout)findViewById(R.id.userInfoLayout);
        userProfilePic = (NetworkImageView)findViewById(R.id.userProfilePic);
        gameTitle = (TextView)findViewById(R.id.gameTitle);
        gameTitle.setSelected(true);
        hanchuScore = (TextView)findViewById(R.id.hanchuScore);
        platform = (TextView)findViewById(R.id.platform);
        userName = (TextView)findViewById(R.id.userName);
        price = (TextView)findViewById(R.id.price);
        userRating = (RatingBar)findViewById(R.id.userRating);
        wantIt = (Button)findViewById(R.id.wantIt);
        ownIt = (Button)findViewById(R.id.ownIt);
        userProfileCardView = (CardView)findViewById(R.id.userProfileCardView);

        /**
         * Getting Login UserId from Shared Preferences
         */
        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        // This is a separate preferences file from the token. An empty user id is treated
        // throughout as logged out.
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");

        /**
         * Mapping the ProgressBar
         */
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar stays visible until gameTask receives a non-null result.
        progressBar.setVisibility(View.VISIBLE);

        /**
         * Hiding the user info when not logged in
         */
        if(hanchuUserId.equals("")) {
            // When logged out, the seller section is hidden, so its card cannot be tapped.
            userInfoLayout.setVisibility(View.GONE);
        }

        /**
         * Showing the seller profile dialog
         */
        userProfileCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, and its views are looked up again each time.
                final Dialog dialog = new Dialog(ViewGameProfileActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.user_profile_dialog_new);
                // Both count requests start before the dialog views are looked up. Their
                // onPostExecute runs on the main thread only after this onClick returns, so
                // followersDialog and followingDialog are already assigned when the counts arrive.
                requestFollowers(String.format("https://api.gamemarket.example/api/user/%s/followers/", SellerId));
                requestFollowing(String.format("https://api.gamemarket.example/api/user/%s/following/", SellerId));
                userProfile = (ImageButton)dialog.findViewById(R.id.userProfile);
                followersDialog = (TextView)dialog.findViewById(R.id.followers);
                followingDialog = (TextView)dialog.findViewById(R.id.following);
                TextView hanchuScoreDialog = (TextView)dialog.findViewById(R.id.hanchuScore);
                RatingBar userRatingDialog = (RatingBar)dialog.findViewById(R.id.userRating);
                follow = (ImageButton)dialog.findViewById(R.id.follow);
                report = (ImageButton)dialog.findViewById(R.id.report);
                userNameDialog = (TextView)dialog.findViewById(R.id.userName);
                // This local variable shadows the userProfilePic field; only the dialog's image is
                // changed here.
                RoundedNetworkImageView userProfilePic = (RoundedNetworkImageView)dialog.findViewById(R.id.userProfilePic);
                userProfilePic.setImageUrl(userProfilePicLink, imageLoader);
                userProfilePic.setErrorImageResId(R.drawable.hanchu_icon);
                // The dialog copies the name, rating and score already shown on the main screen
                // instead of requesting them again.
                userNameDialog.setText(userName.getText());
                userRatingDialog.setRating(userRating.getRating());
                // The main screen shows the score with a "pts" suffix, so "120pts" becomes "120"
                // here.
                String mHanchuScore = hanchuScore.getText().toString().replace("pts", "");
                hanchuScoreDialog.setText(mHanchuScore);

                /**
                 * Dialog Box Buttons
                 */
                userProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), OtherUserProfileActivity.class);
                        intent.putExtra("SellerIdFromGameProfile", SellerId);
                        intent.putExtra("SellerPicFromGameProfile", userProfilePicLink);
                        startActivity(intent);
                        // Finishing removes this screen, so going back from the seller profile
                        // skips it.
                        finish();
                    }
                });

                follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mUserId = SellerId;
                        // The current user's id fills the placeholder and the seller id is
                        // appended after the trailing slash, giving a path such as
                        // user/7/follow/42.
                        followUser(String.format("https://api.gamemarket.example/api/user/%s/follow/", hanchuUserId) + mUserId);
                        // The dialog closes at once. The server's reply is shown later as an alert
                        // by followTask.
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
        });

        /**
         * NetworkImageView onClick
         */
        gameImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four image listeners are identical apart from ClickGameImage, which is "1"
                // to "4" and tells the viewer which of the four URLs was tapped.
                Intent intent = new Intent(ViewGameProfileActivity.this, ImageViewerActivity.class);
                intent.putExtra("GameImage1", GameImage1);
                intent.putExtra("GameImage2", GameImage2);
                intent.putExtra("GameImage3", GameImage3);
                intent.putExtra("GameImage4", GameImage4);
                intent.putExtra("ClickGameImage", "1");
                startActivity(intent);
            }
        });

        gameImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewGameProfileActivity.this, ImageViewerActivity.class);
                intent.putExtra("GameImage1", GameImage1);
                intent.putExtra("GameImage2", GameImage2);
                intent.putExtra("GameImage3", GameImage3);
                intent.putExtra("GameImage4", GameImage4);
                intent.putExtra("ClickGameImage", "2");
                startActivity(intent);
            }
        });

        gameImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewGameProfileActivity.this, ImageViewerActivity.class);
                intent.putExtra("GameImage1", GameImage1);
                intent.putExtra("GameImage2", GameImage2);
                intent.putExtra("GameImage3", GameImage3);
                intent.putExtra("GameImage4", GameImage4);
                intent.putExtra("ClickGameImage", "3");
                startActivity(intent);
            }
        });

        gameImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewGameProfileActivity.this, ImageViewerActivity.class);
                intent.putExtra("GameImage1", GameImage1);
                intent.putExtra("GameImage2", GameImage2);
                intent.putExtra("GameImage3", GameImage3);
                intent.putExtra("GameImage4", GameImage4);
                intent.putExtra("ClickGameImage", "4");
                startActivity(intent);
            }
        });

        /**
         * Creating the View Flipper (Swipe)
         */
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        viewFlipper.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result reports whether the gesture listener consumed
                // the event.
                return gestureDetector.onTouchEvent(event);
            }
        });

        //Creating a Gesture Detector
        CustomGestureDetector customGestureDetector = new CustomGestureDetector();
        // CustomGestureDetector turns flings into SwipeLeft or SwipeRight.
        gestureDetector = new GestureDetector(viewFlipper.getContext(), customGestureDetector);

        //Creating the Animation
        slideFromLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
        slideRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
        slideFromRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
        slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left);

        /**
         * Reading the game from the intent extras or the saved state
         */
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                // With no extras all three values stay null. The detail URL then ends in the text
                // "null", because string concatenation renders a null reference that way.
                GameTitleFromAdapter= null;
                GameIdFromAdapter = null;
                FromSales = null;
            } else {
                GameTitleFromAdapter= extras.getString("GameTitleFromAdapter");
                GameIdFromAdapter = extras.getString("GameIdFromAdapter");
                FromSales = extras.getString("FromSales");
            }
        } else {
            // The restore branch reads these three keys from the saved state, which
            // onSaveInstanceState writes.
            GameTitleFromAdapter= (String) savedInstanceState.getSerializable("GameTitleFromAdapter");
            GameIdFromAdapter = (String) savedInstanceState.getSerializable("GameIdFromAdapter");
            FromSales = (String) savedInstanceState.getSerializable("FromSales");
        }

        // Only the exact string "true" hides the want-it and own-it buttons. Null or any other
        // value leaves them shown.
        if(FromSales != null) {
            if(FromSales.equals("true")) {
                buttonLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Appsflyer tracking View Content
         */
        Map<String, Object> eventValue = new HashMap<>();
        // The item title is sent as the content type and the item id as the content id of the view
        // event.
        eventValue.put("af_content_type", GameTitleFromAdapter);
        eventValue.put("af_content_id", GameIdFromAdapter);
        AppsFlyerLib.trackEvent(getApplicationContext(), "af_content_view", eventValue);

        gameTitle.setText(GameTitleFromAdapter);

        // The details request is made on every creation, including after a restore, so SellerId
        // and the image URLs are fetched again.
        requestData("https://api.gamemarket.example/api/item/"+GameIdFromAdapter);

        /**
         * Listening to the Button Click Events
         */
        wantIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to login and no cart request is made.
                if (hanchuUserId.equals("")) {
                    Intent intent = new Intent(ViewGameProfileActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The user id fills the path placeholder and the item id is appended after it.
                    addToCart(String.format("https://api.gamemarket.example/api/user/%s/cart/", hanchuUserId) + GameIdFromAdapter);
                    Map<String, Object> eventValue = new HashMap<>();
                    eventValue.put("af_content_id", GameIdFromAdapter);
                    AppsFlyerLib.trackEvent(getApplicationContext(), "af_add_to_cart", eventValue);
                }
            }
        });

        ownIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hanchuUserId.equals("")) {
                    Intent intent = new Intent(ViewGameProfileActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // This looks up the same title view that the gameTitle field holds. Its text
                    // is the title passed in by the intent.
                    TextView gameTitle = (TextView) findViewById(R.id.gameTitle);
                    Intent intent = new Intent(ViewGameProfileActivity.this, TitleSearchActivity.class);
                    intent.putExtra("GameTitleFromOwnIt", gameTitle.getText());
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    /**
     * Checks the Internet Connectivity of the phone
     * @return true if a network is connected or connecting
     */
    @Override
    protected boolean isOnline() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and the null check
        // turns that into false.
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }

    /**
     * Right Swipe of the Image Slider
     */
    private void SwipeRight() {
        // A right swipe goes back one slide. ViewFlipper wraps past the first child to the last.
        viewFlipper.setInAnimation(slideFromLeft);
        viewFlipper.setOutAnimation(slideRight);

        //Showing the Previous Slide
        viewFlipper.showPrevious();
    }
    /**
     * Left Swipe of the Image Slider
     */
    private void SwipeLeft() {

        // A left swipe goes forward one slide, wrapping from the last child to the first.
        viewFlipper.setInAnimation(slideFromRight);
        viewFlipper.setOutAnimation(slideLeft);

        //Showing the Next Slide
        viewFlipper.showNext();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch in the whole activity, so a fling anywhere on screen moves
        // the slider. super still delivers the event to the views. True is returned whether or not
        // any view consumed it.
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Sending request and retrieving data/
     * @param uri
     */
    private void requestData(String uri) {

        //Creating the RequestPackage
        RequestPackage requestPackage = new RequestPackage();
        //setting the method "GET" and uri
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        // Every request in this class attaches the stored token, even when it is empty.
        requestPackage.setToken(TokenKey);

        //Calling its task - GameTask
        gameTask task = new gameTask();

        //Passing the Request Package
        task.execute(requestPackage);
    }

    /**
     * Sending request to add item to cart
     * @param uri
     */
    private void addToCart(String uri) {

        //Creating the RequestPackage
        RequestPackage requestPackage = new RequestPackage();
        //setting the method "POST" and uri
        requestPackage.setMethod("POST");
        requestPackage.setUri(uri);
        // The POST body is not set here; the item id travels only in the URI.
        requestPackage.setToken(TokenKey);

        //Calling its task
        addToCartTask task = new addToCartTask();

        //Passing the Request Package
        task.execute(requestPackage);
    }

    /**
     * Sending request to follow the seller
     * @param uri
     */
    public void followUser(String uri) {

        //Creating the RequestPackage
        RequestPackage requestPackage = new RequestPackage();
        //setting the method "POST" and uri
        requestPackage.setMethod("POST");
        requestPackage.setUri(uri);
        // The dialog passes in the follow URI with both user ids already in it.
        requestPackage.setToken(TokenKey);

        //Calling its task - followTask
        followTask task = new followTask();

        //Passing the Request Package
        task.execute(requestPackage);
    }


    /**
     * Appsflyer Tracking
     */
    @Override
    public void onResume() {
        super.onResume();
        // Tracking is resumed here and paused in onPause, so each pair brackets the time the
        // screen is in the foreground.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the three values from the intent are saved. SellerId, the image URLs and the
        // profile link are rebuilt by the new details request in onCreate.
        outState.putString("GameTitleFromAdapter", GameTitleFromAdapter);
        outState.putString("GameIdFromAdapter", GameIdFromAdapter);
        outState.putString("FromSales", FromSales);
    }

    /**
     * Sending request and retrieving data/
     * @param uri
     */
    public void requestFollowers(String uri) {

        //Creating the RequestPackage
        RequestPackage requestPackage = new RequestPackage();
        //setting the method "GET" and uri
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        // Runs every time the seller dialog opens; the result only sets the followers count text.
        requestPackage.setToken(TokenKey);

        //Calling its task - followersTask
        followersTask task = new followersTask();

        //Passing the Request Package
        task.execute(requestPackage);
    }

    /**
     * Sending request and retrieving data/
     * @param uri
     */
    public void requestFollowing(String uri) {

        //Creating the RequestPackage
        RequestPackage requestPackage = new RequestPackage();
        //setting the method "GET" and uri
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        // The following count uses the same flow as the followers count, but with its own parser.
        requestPackage.setToken(TokenKey);

        //Calling its task - followingTask
        followingTask task = new followingTask();

        //Passing the Request Package
        task.execute(requestPackage);
    }

    /**
     * FOLLOW Asynctask Section
     */
    public class followTask extends AsyncTask<RequestPackage, String, List<ErrorModel>> {

        @Override
        protected void onPreExecute() {
            // The dialog is kept in the shared progress field, which addToCartTask also uses, and
            // is dismissed in onPostExecute.
            progress = ProgressDialog.show(ViewGameProfileActivity.this, "",
                    "Please wait...", true);
        }

        @Override
        protected List<ErrorModel> doInBackground(RequestPackage... params) {
            // getData runs on the background thread; a null result is treated as no response.
            String content = HttpManagerHandler.getData(params[0]);

            if (content != null)
                ErrorResponse = JsonParser.parseErrorResponse(content);

            // If the response is null, this returns null, not a message left from an earlier
            // request. Only the first entry is read below; an empty list would throw.
            return content != null ? ErrorResponse : null;
        }

        @Override
        protected void onPostExecute(List<ErrorModel> result) {
            // The progress dialog is dismissed before the result is checked, so it closes on
            // failure too.
            progress.dismiss();

            ErrorResponse = result;

            // If Result is not null
            if(result != null) {

                // Unlike addToCartTask, the server message is shown here whatever its error flag
                // says.
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewGameProfileActivity.this);
                builder.setCancelable(false)
                        .setMessage(result.get(0).getMessage())
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        }
    }

    /**
     * FOLLOWERS Asynctask Section
     */
    public class followersTask extends AsyncTask<RequestPackage, String, List<FollowerModel>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<FollowerModel> doInBackground(RequestPackage... params) {

            // Importing the Content from the Server
            String content = HttpManagerHandler.getData(params[0]);

            // When the response is null, the field's current value is returned instead. That may
            // be null or a list from an earlier followers or following response.
            if (content != null) {
                // Calling the Parser to retrieve JSON content
                followerModels = JsonParser.parseFollowers(content);
            }

            return followerModels;
        }

        @Override
        protected void onPostExecute(List<FollowerModel> result) {
            followerModels = result;

            // If Result is not null
            if(result != null) {
                // The count is just the list size: three parsed entries show "3".
                String followersCount = String.valueOf(followerModels.size());
                followersDialog.setText(followersCount);
            }
        }
    }

    /**
     * FOLLOWING Asynctask Section
     */
    public class followingTask extends AsyncTask<RequestPackage, String, List<FollowerModel>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<FollowerModel> doInBackground(RequestPackage... params) {

            // Importing the Content from the Server
            String content = HttpManagerHandler.getData(params[0]);

            // Same null handling as followersTask: with no response, whatever followerModels
            // already holds is returned.
            if (content != null) {
                // Calling the Parser to retrieve JSON content
                followerModels = JsonParser.parseFollowing(content);
            }

            return followerModels;
        }

        @Override
        protected void onPostExecute(List<FollowerModel> result) {
            followerModels = result;

            // If Result is not null
            if(result != null) {
                // Sets the following count on the dialog opened most recently, since
                // followingDialog points to that dialog's view.
                String followingCount = String.valueOf(followerModels.size());
                followingDialog.setText(followingCount);
            }
        }
    }

    /**
     * Gestures : Swipe Section
     */
    class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A fling counts only when the horizontal travel is over 50 pixels. Starting at x=300
            // and ending at x=200 gives 100, which is a left swipe to the next slide. Going from
            // 200 to 300 is a right swipe. A travel of 30 either way does nothing. Vertical
            // movement and both velocities are ignored.
            final float sensitvity = 50;
            if((e1.getX() - e2.getX()) > sensitvity){
                SwipeLeft();
            } else if((e2.getX() - e1.getX()) > sensitvity){
                SwipeRight();
            }

            // True is returned even when neither branch ran, so every fling counts as consumed.
            return true;
        }
    }

    /**
     * Creating the Adapter View Pager
     */
    public CharSequence TabTitles[] = {"Game", "Story"};
    /**
     * Must match the number of cases in getItem. Two tabs cover positions 0 and 1, titled "Game"
     * and "Story".
     */
    int Numboftabs = 2;

    ViewPageAdapter adapter;
    ViewPager viewPager;
    /**
     * Setting the Tabs Layout
     */
    SlidingTabLayout tabs;

    /**
     * Adapter view pager
     */
    public class ViewPageAdapter extends FragmentStatePagerAdapter {

        CharSequence TabTitles[];
        int NumbOfTabs;

        public ViewPageAdapter(FragmentManager fm, CharSequence mTabTitles[], int mNumbOfTabsumb) {
            super(fm);

            this.TabTitles = mTabTitles;
            this.NumbOfTabs = mNumbOfTabsumb;

        }

        @Override
        public Fragment getItem(int position) {

            // Positions outside 0 and 1 leave this null. The pager only asks for positions below
            // getCount.
            ConstantsFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new GameDetailFragment();
                    break;
                case 1:
                    fragment = new StoryFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed by position, so the array must have at least NumbOfTabs entries.
            return TabTitles[position];
        }

        @Override
        public int getCount() {
            return NumbOfTabs;
        }
    }

    private class addToCartTask extends AsyncTask<RequestPackage, String, List<ErrorModel>> {

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(ViewGameProfileActivity.this, "",
                    "Adding To Cart...", true);
        }

        @Override
        protected List<ErrorModel> doInBackground(RequestPackage... params) {

            // Importing the Content from the Server
            String content = HttpManagerHandler.getData(params[0]);

            // When content is null the method returns null, and onPostExecute then shows nothing.
            if (content != null) {
                // Calling the Parser to retrieve JSON content
                ErrorResponse = JsonParser.parseErrorResponse(content);
            }

            return content != null ? ErrorResponse : null;
        }

        @Override
        protected void onPostExecute(List<ErrorModel> result) {
            progress.dismiss();

            ErrorResponse = result;

            // If Result is not null
            if(result != null) {

                // Only the first entry decides the outcome. On error, OK just closes the alert. On
                // success, OK opens the cart and finishes this screen.
                if(result.get(0).isError()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewGameProfileActivity.this);
                    builder.setCancelable(false)
                            .setMessage(result.get(0).getMessage())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }

                            });
                    builder.show();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewGameProfileActivity.this);
                    builder.setCancelable(false)
                            .setMessage(result.get(0).getMessage())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Starting the cart screen and finishing this one means going
                                    // back from the cart does not return here.
                                    Intent intent = new Intent(ViewGameProfileActivity.this, CartActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    builder.show();
                }
            }
        }
    }

    /**
     * AsyncTask Class - GameTask
     */

    private class gameTask extends AsyncTask<RequestPackage, String, List<GameDetailModel>> {

        @Override
        protected void onPreExecute() {
            //Showing the progress Bar before downloading
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<GameDetailModel> doInBackground(RequestPackage... params) {

            //Importing the Content from the Server
            String content = HttpManagerHandler.getData(params[0]);

            // When the response is null the previous gameDetailModels is returned. On the first
            // request that is null, and nothing is shown.
            if(content != null) {
                //Calling the Parser to retrieve JSON content
                gameDetailModels = JsonParser.parseGameDetails(content);
            }

            return gameDetailModels;
        }

        @Override
        protected void onPostExecute(List<GameDetailModel> result) {

            gameDetailModels = result;

            //If Result is not null
            if(result != null) {

                // Only the first model is used. A price of 1500 is shown as "₹ 1500".
                price.setText("₹ " + String.valueOf(result.get(0).getPrice()));
                userName.setText(result.get(0).getProfileName());
                // The "pts" suffix added here is stripped again by the seller dialog.
                hanchuScore.setText(result.get(0).getHanchuScore() + "pts");
                userRating.setRating(result.get(0).getRating());
                platform.setText(result.get(0).getPlatform());
                // The seller dialog's follower, following and follow URLs are built from this
                // value.
                SellerId = result.get(0).getSellerId();

                /**
                 * Making the Loader Image to show while loading
                 */
                userProfilePic.setImageUrl(result.get(0).getProfilePicture(), imageLoader);
                // The link is kept so the seller dialog and the profile intent can reuse it.
                userProfilePicLink = result.get(0).getProfilePicture();
                userProfilePic.setErrorImageResId(R.drawable.menu_hanchu);
                userProfilePic.setDefaultImageResId(R.drawable.menu_hanchu);
                gameImage1.setImageUrl(result.get(0).getCoverImage(), imageLoader);
                gameImage1.setErrorImageResId(R.drawable.hanchu_loading);
                GameImage1 = result.get(0).getCoverImage();
                gameImage2.setImageUrl(result.get(0).getLink1(), imageLoader);
                gameImage2.setErrorImageResId(R.drawable.hanchu_loading);
                GameImage2 = result.get(0).getLink1();
                gameImage3.setImageUrl(result.get(0).getLink2(), imageLoader);
                gameImage3.setErrorImageResId(R.drawable.hanchu_loading);
                GameImage3 = result.get(0).getLink2();
                gameImage4.setImageUrl(result.get(0).getLink3(), imageLoader);
                gameImage4.setErrorImageResId(R.drawable.hanchu_loading);
                GameImage4 = result.get(0).getLink3();

                // The bar is hidden only inside the non-null branch, so after a failed request it
                // stays visible.
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

}
