/*
 * Searches a game database by title and platform and lists the matches. Each edit of the title
 * field and each spinner selection calls titleSearch. It reads the current title and platform
 * label, adds them as GET parameters and runs titleSearchTask, which parses the XML reply off the
 * UI thread and hands the entries to updateRecycler. Extras from other screens can prefill the
 * title and platform and start a search at once. The floating button opens a manual entry dialog
 * whose ok(title) opens the add-title screen, or an alert when no platform is chosen.
 */
package com.bradevik.hanchu.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.adapters.TitleSearchAdapter;
import com.bradevik.hanchu.activities.fragments.AlertFragment;
import com.bradevik.hanchu.activities.fragments.IConfirmAlertMessage;
import com.bradevik.hanchu.activities.fragments.IConfirmManualEntry;
import com.bradevik.hanchu.activities.fragments.ManualTitleEntryFragment;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.GameDBModel;
import com.bradevik.hanchu.parsers.xmlParser.DropdownXMLParser;

import java.util.List;

public class TitleSearchActivity extends AppCompatActivity implements IConfirmManualEntry, IConfirmAlertMessage, View.OnClickListener {


    EditText gameTitle;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    ProgressBar progressBar;
    Spinner platform;
    RelativeLayout networkError;
    FloatingActionButton manuallyAdd;

    /**
     * platformStrings, platformsSubs and platformsIcons are parallel arrays read by spinner
     * position, so they must keep the same length and order. Position 0 is the placeholder row
     * that onClick checks for.
     */
    String[] platformStrings = new String[]{
            "Please Select Platform",
            "Sony Playstation 2",
            "Sony Playstation 3",
            "Sony PSP",
            "Sony Playstation Vita",
            "Sony Playstation 4",
            "Microsoft Xbox",
            "Microsoft Xbox 360",
            "Microsoft Xbox One",
            "Nintendo Wii",
            "Nintendo Wii U",
            "Nintendo 3DS",
    };

    String[] platformsSubs = new String[]{
            "Console Type",
            "Sony Corporation",
            "Sony Corporation",
            "Sony Corporation",
            "Sony Corporation",
            "Sony Corporation",
            "Microsoft Corporation",
            "Microsoft Corporation",
            "Microsoft Corporation",
            "Nintendo",
            "Nintendo",
            "Nintendo",
    };

    int[] platformsIcons = new int[]{
            R.drawable.ic_filter,
            R.drawable.at_ps,
            R.drawable.at_ps,
            R.drawable.at_ps,
            R.drawable.at_ps,
            R.drawable.at_ps,
            R.drawable.at_xbox,
            R.drawable.at_xbox,
            R.drawable.at_xbox,
            R.drawable.at_wii,
            R.drawable.at_wii,
            R.drawable.at_wii
    };

    /**
     * Set from intent extras or restored state. A non-null PlatformFromPSN also decides what the
     * back button does.
     */
    String GameTitleFromPSN, PlatformFromPSN, GameTitleFromOwnIt;

    /**
     * Written by titleSearchTask in both its background and UI steps, and read by updateRecycler.
     * It keeps the last parsed list, which a fetch that returns nothing falls back to.
     */
    private List<GameDBModel> gameDropdownList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_search);

        gameTitle = (EditText)findViewById(R.id.gameTitle);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        manuallyAdd = (FloatingActionButton) findViewById(R.id.manually_add_title_button);
        manuallyAdd.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        platform = (Spinner)findViewById(R.id.platform);
        platform.setAdapter(new platformAdapter(TitleSearchActivity.this, R.layout.platform_spinner, platformStrings));

        networkError = (RelativeLayout)findViewById(R.id.networkError);
        // Connectivity is checked only once, at creation, and the error panel is not hidden again
        // anywhere here.
        if (!isOnline()) {
            networkError.setVisibility(View.VISIBLE);
        }

        gameTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each changed character starts a separate request. The title and platform reach
                // the server as parameters added in titleSearch, not through this URL.
                titleSearch("http://thegamesdb.net/api/GetGamesList.php");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                GameTitleFromPSN= null;
                PlatformFromPSN= null;
                GameTitleFromOwnIt= null;
            } else {
                GameTitleFromPSN= extras.getString("GameTitleFromPSN");
                PlatformFromPSN=extras.getString("PlatformFromPSN");
                GameTitleFromOwnIt=extras.getString("GameTitleFromOwnIt");
            }
        } else {
            GameTitleFromPSN= (String) savedInstanceState.getSerializable("GameTitleFromPSN");
            PlatformFromPSN=(String) savedInstanceState.getSerializable("PlatformFromPSN");
            GameTitleFromOwnIt= (String) savedInstanceState.getSerializable("GameTitleFromOwnIt");
        }
        // When the PSN title is present, PlatformFromPSN must not be null, since a switch on a
        // null String throws NullPointerException. The five codes map to spinner positions 1 to 5,
        // so "PS Vita" selects position 4, and any other code leaves the spinner where it is.
        if (GameTitleFromPSN != null) {
            switch(PlatformFromPSN) {
                case "PS2":
                    platform.setSelection(1);
                    break;
                case "PS3":
                    platform.setSelection(2);
                    break;
                case "PSP":
                    platform.setSelection(3);
                    break;
                case "PS Vita":
                    platform.setSelection(4);
                    break;
                case "PS4":
                    platform.setSelection(5);
                    break;

            }
            // This search reads the title field before setText fills it. setText then fires the
            // TextWatcher, which starts a second search with the prefilled title.
            titleSearch("http://thegamesdb.net/api/GetGamesList.php?name=" + GameTitleFromPSN);
            gameTitle.setText(GameTitleFromPSN);
        } else if (GameTitleFromOwnIt != null){
            titleSearch("http://thegamesdb.net/api/GetGamesList.php?name=" + GameTitleFromOwnIt);
            gameTitle.setText(GameTitleFromOwnIt);
        }

        // A platform change repeats the search with the current title text, so the results follow
        // the spinner.
        platform.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                titleSearch("http://thegamesdb.net/api/GetGamesList.php");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("GameTitleFromPSN", GameTitleFromPSN);
        outState.putString("PlatformFromPSN", PlatformFromPSN);
        outState.putString("GameTitleFromOwnIt", GameTitleFromOwnIt);
    }

    /**
     * True only when an active network exists and is connected or still connecting. No active
     * network gives false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Replaces the layout manager and adapter with new ones on every call, so each result set gets
     * a fresh adapter.
     */
    private void updateRecycler() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        TitleSearchAdapter adapter = new TitleSearchAdapter(gameDropdownList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the title and the spinner label on the UI thread before the task starts, so the
     * background work uses the values at the moment of the call. The full label, such as "Sony
     * PSP" at position 3, is sent as the platform parameter.
     */
    public void titleSearch(String url) {
        String autoGameTitle = this.gameTitle.getText().toString();
        String selectedPlatform = platform.getSelectedItem().toString();
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(url);
        requestPackage.setParam("name", autoGameTitle);
        requestPackage.setParam("platform", selectedPlatform);

        titleSearchTask titleSearchTask = new titleSearchTask();
        titleSearchTask.execute(requestPackage);
    }

    @Override
    public void onBackPressed() {
        // Launches without a PSN platform go to the library and finish, instead of returning to
        // the previous screen. Launches with one use the normal back behaviour.
        if (PlatformFromPSN == null) {
            Intent library = new Intent(TitleSearchActivity.this, LibraryActivity.class);
            startActivity(library);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports each resume to AppsFlyerLib, paired with the report in onPause.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    public class platformAdapter extends ArrayAdapter<String> {

        public platformAdapter(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            return getCustomView(pos, convertView, parent);
        }
        /**
         * Inflates a fresh row on each call and does not use convertView. Label, subtitle and icon
         * come from the three arrays at the same position, and both the closed spinner and its
         * drop-down use this method.
         */
        public View getCustomView(int position, View convertView,
                                  ViewGroup parent) {

            LayoutInflater inflater=getLayoutInflater();
            View mySpinner=inflater.inflate(R.layout.platform_spinner, parent, false);

            TextView main_text = (TextView) mySpinner.findViewById(R.id.platform);
            main_text.setText(platformStrings[position]);


            TextView subSpinner = (TextView) mySpinner.findViewById(R.id.platformSubs);
            subSpinner.setText(platformsSubs[position]);

            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.platformIcons);
            left_icon.setImageResource(platformsIcons[position]);

            return mySpinner;

        }
    }

    public class titleSearchTask extends AsyncTask<RequestPackage, String, List<GameDBModel>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<GameDBModel> doInBackground(RequestPackage... params) {
            // A null reply skips parsing, so the previous list, or null before any success, is
            // returned and shown again.
            String content = HttpManagerHandler.getData(params[0]);

            if (content != null) {
                gameDropdownList = DropdownXMLParser.parseFeed(content);
            }
            return gameDropdownList;
        }

        @Override
        protected void onPostExecute(List<GameDBModel> result) {
            // Runs on the UI thread. Since each keystroke starts a task, the list shown is the one
            // from whichever task finished last.
            gameDropdownList = result;
            progressBar.setVisibility(View.INVISIBLE);
            updateRecycler();
        }
    }

    @Override
    public void ok(String title) {
        // Called back by the manual entry dialog with the typed title. The entry carries no game
        // id and takes whichever platform label is selected at that moment.
        Intent addTitle = new Intent(TitleSearchActivity.this, AddTitleActivity.class);
        addTitle.putExtra("GameTitleForAddTitle", title);
        addTitle.putExtra("GameIdForAddTitle", "");
        addTitle.putExtra("PlatformForAddTitle", platform.getSelectedItem().toString());
        startActivity(addTitle);
    }

    @Override
    public void onClick(View v) {
        // getSelectedItem returns the same String object held in platformStrings, so this
        // reference comparison is true for every row except the placeholder at position 0.
        if (platform.getSelectedItem().toString() != platformStrings[0]) {
            ManualTitleEntryFragment manualTitleEntryFrag = new ManualTitleEntryFragment();
            manualTitleEntryFrag.show(getSupportFragmentManager(), "MANUAL_TITLE_ENTRY_FRAGMENT");
        } else {
            // With the placeholder still selected, an alert asking for a platform is shown instead
            // of the entry dialog.
            AlertFragment gcmAlert = new AlertFragment();
            final Bundle args = new Bundle();
            args.putString("title", getString(R.string.select_platform_msg_title));
            args.putString("message", getString(R.string.select_platform_msg_content));
            gcmAlert.setArguments(args);
            gcmAlert.show(getSupportFragmentManager(), "ALERT_FRAGMENT");
        }
    }

    /**
     * Confirming that alert needs no further action.
     */
    @Override
    public void ok() {

    }
}
