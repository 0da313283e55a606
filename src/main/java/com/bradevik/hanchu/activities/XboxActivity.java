/*
 * Links the user's Xbox gamertag and lists that player's games. onCreate reads the stored XUID,
 * console, gamertag, user id and token, and picks one of three paths. With a XUID passed in from a
 * story, it loads that player's Xbox One games. With no stored XUID, it shows a blocking login
 * dialog. Otherwise it loads the stored XUID and console directly. On save, xuidTask resolves the
 * gamertag to a XUID, then starts xboxTask to load the games, stores the XUID and console, and
 * sends the XUID to the user's profile through postHanchuTask. The three tasks share the single
 * progress field.
 */
package com.bradevik.hanchu.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.adapters.XboxAdapter;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.core.Constants;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.handlers.XboxHttpManagerHandler;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.models.XboxModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class XboxActivity extends Constants {
    RelativeLayout xboxLoginLayout;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    String TokenKey;
    String hanchuUserId;
    SharedPreferences sharedpreferences;
    private List<XboxModel> xboxModelList;
    private List<ErrorModel> errorModels;
    /**
     * Xuid holds the raw lookup response. XuidString is the same text with newlines removed, and
     * it is used in URLs and in the PUT request.
     */
    String Xuid;
    String XuidString;

    List<xboxTask> xboxTask;

    Button close;
    Button save;

    Dialog dialog;
    EditText gameTag;
    ToggleButton xbox360;
    ToggleButton xboxOne;
    /**
     * A single dialog shared by all three tasks. Each onPreExecute in xuidTask and xboxTask
     * replaces it, so a later dismiss() acts on whichever dialog was shown last.
     */
    ProgressDialog progress;
    /**
     * Set only by the console toggles in the login dialog. It stays null until one toggle is
     * checked, and the save handler tests for that.
     */
    String Console;
    String XboxConsole;
    String XboxGameTag;

    String XboxIdFromStory;
    RelativeLayout mainLayout;

    /**
     * Three preferences files, each holding one key named after its file.
     */
    SharedPreferences XboxIdSharedPref;
    SharedPreferences XboxConsoleSharedPref;
    SharedPreferences XboxGameTagSharedPref;
    String XboxId;

    CoordinatorLayout coordinatorLayout;
    CollapsingToolbarLayout collapsingToolbar;

    NetworkImageView networkImageView;



    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xbox_new_layout);

        xboxTask = new ArrayList<>();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);


        // These are the views from the activity layout. When the login dialog is built, gameTag,
        // save, xbox360 and xboxOne are pointed at the dialog's views instead.
        gameTag = (EditText) findViewById(R.id.gameTag);
        save = (Button) findViewById(R.id.save);
        xbox360 = (ToggleButton) findViewById(R.id.xbox360);
        xboxOne = (ToggleButton) findViewById(R.id.xboxOne);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        XboxIdSharedPref = getSharedPreferences("XBOX_ID", Context.MODE_PRIVATE);
        XboxId = XboxIdSharedPref.getString("XBOX_ID", "");

        XboxConsoleSharedPref = getSharedPreferences("XBOX_CONSOLE", Context.MODE_PRIVATE);
        XboxConsole = XboxConsoleSharedPref.getString("XBOX_CONSOLE", "");

        XboxGameTagSharedPref = getSharedPreferences("XBOX_GAMETAG", Context.MODE_PRIVATE);
        XboxGameTag = XboxGameTagSharedPref.getString("XBOX_GAMETAG", "");

        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");

        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        networkImageView = (NetworkImageView) findViewById(R.id.avatar);
        // The avatar URL is built from the stored gamertag, encoded. With no stored gamertag the
        // name part is empty, and the error drawable shows if loading fails.
        networkImageView.setImageUrl("https://avatar-ssl.xboxlive.com/avatar/" + Uri.encode(XboxGameTag) + "/avatar-body.png", imageLoader);
        networkImageView.setErrorImageResId(R.drawable.hanchu_loading);

        // Same restore pattern as in onCreate elsewhere: read the extras on a fresh launch, or
        // read the saved bundle after recreation.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                XboxIdFromStory = null;
            } else {
                XboxIdFromStory = extras.getString("XboxIdFromStory");

            }

        } else {
            XboxIdFromStory = (String) savedInstanceState.getSerializable("XboxIdFromStory");

        }

        // A story XUID takes priority over the stored XUID. Only when neither exists is the login
        // dialog shown.
        if (XboxIdFromStory == null) {
            if (XboxId.equals("")) {


                dialog = new Dialog(XboxActivity.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.xbox_login);

                // The dialog ignores outside touches and Back, so it can only be left through save
                // with valid input or through close.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                xboxLoginLayout = (RelativeLayout) dialog.findViewById(R.id.xboxLoginLayout);

                close = (Button) dialog.findViewById(R.id.close);
                // The fields are rebound so that the listeners and the save checks work on the
                // dialog's widgets, not on the layout's widgets.
                xbox360 = (ToggleButton) dialog.findViewById(R.id.xbox360);

                xboxOne = (ToggleButton) dialog.findViewById(R.id.xboxOne);
                gameTag = (EditText) dialog.findViewById(R.id.gameTag);
                save = (Button) dialog.findViewById(R.id.save);

                // The two toggles work as a radio pair. Checking one unchecks the other and sets
                // Console to the last path segment of the games URL. For example, checking xboxOne
                // leads to a path ending in /{xuid}/xboxonegames.
                xbox360.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only react to checking, so unchecking the other toggle doesn't bounce back
                        if (isChecked) {
                            xboxOne.setChecked(false);
                            Console = "xbox360games";
                        }


                    }
                });

                xboxOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            xbox360.setChecked(false);
                            Console = "xboxonegames";
                        }

                    }
                });

                // Validation runs in order: first the gamertag must be non-empty, then a console
                // must be chosen. Only then does the XUID lookup start.
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String GameTag = gameTag.getText().toString();

                        if (GameTag.isEmpty()) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(XboxActivity.this);
                            builder.setMessage("Please enter ur GameTag")
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();


                        } else if (Console == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(XboxActivity.this);
                            builder.setMessage("Please select console")
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();

                        } else {
                            // Encoded, so a space, '#' or '/' in the gamertag stays part of it.
                            requestXuid("https://xboxapi.com/v2/xuid/" + Uri.encode(GameTag));

                            // The avatar and the title update right away from the typed gamertag,
                            // before the XUID lookup returns.
                            networkImageView.setImageUrl("https://avatar-ssl.xboxlive.com/avatar/" + Uri.encode(GameTag) + "/avatar-body.png", imageLoader);
                            collapsingToolbar.setTitle(GameTag.toUpperCase());

                            // The dialog closes here, and xuidTask shows it again if the lookup
                            // fails.
                            dialog.dismiss();


                        }
                        // This runs after every branch, so the typed gamertag is stored on each
                        // tap of save, even an empty one.
                        SharedPreferences.Editor editor = XboxGameTagSharedPref.edit();
                        editor.putString("XBOX_GAMETAG", GameTag);
                        editor.apply();

                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close goes to the settings list and finishes this screen, so Back does
                        // not lead back to the login dialog.
                        Intent intent = new Intent(XboxActivity.this, SettingsListActivity.class);
                        startActivity(intent);
                        finish();


                    }
                });

                dialog.show();
                // The main content stays hidden until xboxTask has loaded games and made it
                // visible.
                mainLayout.setVisibility(View.GONE);


            } else {
                mainLayout.setVisibility(View.VISIBLE);
                collapsingToolbar.setTitle(XboxGameTag.toUpperCase());

                // The URL is built from the stored XUID and console. For example, XUID "123" with
                // "xboxonegames" gives a path ending in /123/xboxonegames.
                xboxData("https://xboxapi.com/v2/" + XboxId + "/" + XboxConsole);

            }

        } else {
            xboxData("https://xboxapi.com/v2/" + XboxIdFromStory + "/xboxonegames");


        }

    }

    /**
     * A new layout manager and adapter are built from xboxModelList on every call, so the list
     * must be set before this runs.
     */
    protected void updateRecycler() {

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        XboxAdapter adapter = new XboxAdapter(xboxModelList);

        recyclerView.setAdapter(adapter);

    }

    /**
     * No app token is set on this request, and the request goes through XboxHttpManagerHandler.
     */
    public void xboxData(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        xboxTask task = new xboxTask();
        task.execute(requestPackage);
    }

    public void requestXuid(String uri) {


        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        xuidTask task = new xuidTask();
        task.execute(requestPackage);
    }


    /**
     * Sends a PUT carrying XuidString as the xboxId parameter, along with the stored token. It
     * must run after XuidString is set, which is why xuidTask calls it.
     */
    public void postHanchu(String uri) {

        RequestPackage requestPackage = new RequestPackage();

        requestPackage.setMethod("PUT");
        requestPackage.setUri(uri);
        requestPackage.setParam("xboxId", XuidString);
        requestPackage.setToken(TokenKey);
        postHanchuTask task = new postHanchuTask();
        task.execute(requestPackage);

    }

    public class xuidTask extends AsyncTask<RequestPackage, String, String> {

        @Override
        protected void onPreExecute() {

            progress = ProgressDialog.show(XboxActivity.this, "", "Loading please wait...", true);

        }

        @Override
        protected String doInBackground(RequestPackage... params) {
            // The response body is the XUID itself. A null body counts as a failed lookup.
            String content = XboxHttpManagerHandler.getData(params[0]);
            if (content != null) {
                Xuid = content;
            }
            return content;
        }

        @Override
        protected void onPostExecute(String result) {

            // On success the steps run in order: dismiss the dialog, strip newlines (for example
            // "123\n" becomes "123"), load the games, store the XUID and the console, then update
            // the profile.
            if (result != null) {

                progress.dismiss();
                XuidString = Xuid.replaceAll("\n", "");
                // Console still holds the toggle choice made in the login dialog.
                xboxData("https://xboxapi.com/v2/" + XuidString + "/" + Console);
                SharedPreferences.Editor editor = XboxIdSharedPref.edit();
                editor.putString("XBOX_ID", XuidString);
                editor.apply();


                SharedPreferences.Editor editor2 = XboxConsoleSharedPref.edit();
                editor2.putString("XBOX_CONSOLE", Console);
                editor2.apply();


                postHanchu("https://api.gameshop.example/api/user/" + hanchuUserId);

            } else {


                // On failure the error alert is shown and the login dialog reopens so the user can
                // try another gamertag.
                progress.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(XboxActivity.this);
                builder.setMessage("Sorry wrong GameTag")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                            }
                        });
                builder.show();

                // This is the activity's login dialog field. Inside the alert's onClick above, the
                // name dialog refers to the listener's parameter instead.
                dialog.show();
            }


        }
    }

    public class xboxTask extends AsyncTask<RequestPackage, String, List<XboxModel>> {
        @Override
        protected void onPreExecute() {

            progress = ProgressDialog.show(XboxActivity.this, "", "Loading please wait...", true);

        }

        @Override
        protected List<XboxModel> doInBackground(RequestPackage... params) {
            // When there is no content, the previous xboxModelList is returned. It is null if no
            // games were loaded before.
            String content = XboxHttpManagerHandler.getData(params[0]);
            if (content != null) {
                xboxModelList = JsonParser.parseXbox(content);
            }
            return xboxModelList;
        }

        @Override
        protected void onPostExecute(List<XboxModel> result) {


            // The dialog is dismissed before the null check, so it closes even when loading fails.
            progress.dismiss();
            xboxModelList = result;
            if (result != null) {
                // Makes the content visible that was hidden while the login dialog was showing.
                mainLayout.setVisibility(View.VISIBLE);

                updateRecycler();

            }
        }
    }

    /**
     * Shows no dialog of its own. The reply is parsed into ErrorModel objects and stored in
     * errorModels.
     */
    public class postHanchuTask extends AsyncTask<RequestPackage, String, List<ErrorModel>> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<ErrorModel> doInBackground(RequestPackage... params) {
            String content = HttpManagerHandler.getData(params[0]);
            if (content != null) {
                errorModels = JsonParser.parseErrorResponse(content);
            }
            return errorModels;
        }

        @Override
        protected void onPostExecute(List<ErrorModel> result) {
            // Dismisses whatever dialog progress refers to at that moment.
            progress.dismiss();
            errorModels = result;

        }
    }

    /**
     * Keeps the story's XUID for the recreated screen, which reads it back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("XboxIdFromStory", XboxIdFromStory);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The AppsFlyer resume and pause calls are paired so the library sees each time this screen is
     * in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        // A request still running must not keep this screen's dialogs open.
        if (progress != null) progress.dismiss();
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }
}
