/*
 * Lets the user link an Xbox gamertag and then lists that player's games. onCreateView picks one
 * of three states. With a network but no stored XUID, it shows the login form; with a network and
 * a stored XUID, it calls xboxData at once; with no network, it shows a network error with a
 * settings button. Saving the form runs XuidTask to turn the gamertag into a XUID, which stores
 * the XUID and the chosen console before calling xboxData. XboxTask fetches and parses the game
 * list and then shows the list or one of the error layouts.
 */
package com.bradevik.hanchu.activities.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.adapters.XboxAdapter;
import com.bradevik.hanchu.core.ConstantsFragment;
import com.bradevik.hanchu.handlers.XboxHttpManagerHandler;
import com.bradevik.hanchu.models.XboxModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class XboxFragment extends ConstantsFragment {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    private List<XboxModel> xboxModelList;
    RelativeLayout floatingButton;
    Button networkSettings;
    RelativeLayout networkError;
    RelativeLayout error;
    RelativeLayout xboxError;
    List<XboxTask> xboxTask;
    RelativeLayout xboxLoginLayout;
    EditText gameTag;
    Button save;

    /**
     * Xuid holds the raw response body from XuidTask. Console is set by the toggles and stays null
     * until one of them changes, which the save button checks.
     */
    String Xuid;
    String Console;

    ToggleButton xbox360;
    ToggleButton xboxOne;

    String XboxId;
    SharedPreferences XboxIdSharedPref;

    String XboxConsole;
    SharedPreferences XboxConsoleSharedPref;

    String XboxGameTag;
    SharedPreferences XboxGameTagSharedPref;

    /**
     * Xuid with line breaks removed; this form is saved and used in request paths.
     */
    String XuidString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        xboxTask = new ArrayList<XboxTask>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.xbox_fragment_recycler_view, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Starts as a two-column grid; updateRecycler later switches it to a single column.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        progressBar.setVisibility(View.INVISIBLE);

        // Three preference files each keep one value under a key of the same name, and missing
        // values read as empty strings. An empty XBOX_ID is what sends the user to the login form.
        XboxIdSharedPref = getActivity().getSharedPreferences("XBOX_ID", Context.MODE_PRIVATE);
        XboxId = XboxIdSharedPref.getString("XBOX_ID","");

        XboxConsoleSharedPref = getActivity().getSharedPreferences("XBOX_CONSOLE", Context.MODE_PRIVATE);
        XboxConsole = XboxConsoleSharedPref.getString("XBOX_CONSOLE","");

        XboxGameTagSharedPref = getActivity().getSharedPreferences("XBOX_GAMETAG", Context.MODE_PRIVATE);
        XboxGameTag = XboxGameTagSharedPref.getString("XBOX_GAMETAG","");

        // Looked up in the host activity's layout, not in this fragment's view.
        floatingButton = (RelativeLayout) getActivity().findViewById(R.id.floatingButton);
        xboxLoginLayout = (RelativeLayout) view.findViewById(R.id.xboxLoginLayout);
        networkError = (RelativeLayout)view.findViewById(R.id.networkError);
        error = (RelativeLayout)view.findViewById(R.id.error);
        xboxError = (RelativeLayout)view.findViewById(R.id.xboxError);
        gameTag = (EditText)view.findViewById(R.id.gameTag);
        save = (Button) view.findViewById(R.id.save);
        networkSettings = (Button) view.findViewById(R.id.networkSettings);

        xbox360 = (ToggleButton)view.findViewById(R.id.xbox360);
        xboxOne = (ToggleButton)view.findViewById(R.id.xboxOne);

        // Online with a stored XUID, games are fetched for the stored XUID and console; for
        // example, XUID 123 with console xboxonegames requests the path 123/xboxonegames. Offline,
        // every layout except the network error is hidden.
        if (isOnline()==true && XboxId.isEmpty()){
            xboxLoginLayout.setVisibility(View.VISIBLE);

        }else if (isOnline()==true) {

            xboxLoginLayout.setVisibility(View.GONE);
            networkError.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            xboxError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            xboxData("https://xboxapi.com/v2/" + XboxId + '/' + XboxConsole);

        }else{
            networkError.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            xboxError.setVisibility(View.GONE);
            xboxLoginLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }

        networkSettings.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the system wireless settings so the user can connect and come back.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });

        // Any change to this toggle, checked or unchecked, clears the other toggle and sets
        // Console to the Xbox 360 value; the Xbox One listener below mirrors this with its own
        // value.
        xbox360.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                xboxOne.setChecked(false);
                Console = "xbox360games";
            }
        });

        xboxOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                xbox360.setChecked(false);
                Console = "xboxonegames";
            }
        });

        save.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // An empty gamertag or a missing console choice only shows a toast; otherwise the
                // XUID lookup starts. After these checks the typed text is written to XBOX_GAMETAG
                // in every case, empty text included.
                String GameTag = gameTag.getText().toString();
                if (GameTag.isEmpty()){
                    Toast.makeText(getActivity(), "Please enter your GameTag", Toast.LENGTH_LONG).show();
                }else if (Console == null){
                    Toast.makeText(getActivity(), "Please Select Console", Toast.LENGTH_LONG).show();
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                    // Encoded, so a space, '#' or '/' in the gamertag stays part of it.
                    requestXuid("https://xboxapi.com/v2/xuid/" + Uri.encode(GameTag));
                }
                SharedPreferences.Editor editor = XboxGameTagSharedPref.edit();
                editor.putString("XBOX_GAMETAG", GameTag);
                editor.apply();
            }
        });
        return view;
    }

    /**
     * Returns true while the active network is connected or connecting, and false when there is no
     * active network.
     */
    @Override
    protected boolean isOnline() {

        ConnectivityManager ConnMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = ConnMgr.getActiveNetworkInfo();
        if ((nwInfo != null && nwInfo.isConnectedOrConnecting())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reached only when XboxTask has a non-empty result; it builds a new adapter over
     * xboxModelList on each call.
     */
    protected void updateRecycler() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        XboxAdapter xboxAdapter = new XboxAdapter(xboxModelList);
        recyclerView.setAdapter(xboxAdapter);
    }

    /**
     * Builds a GET with no token and runs it on a new XboxTask, since each AsyncTask instance runs
     * once.
     */
    public void xboxData(String uri){
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);

        XboxTask task = new XboxTask();
        task.execute(p);
    }

    /**
     * Same pattern as xboxData, but the response is handled by XuidTask as a XUID.
     */
    public void requestXuid(String uri) {
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri(uri);

        XuidTask task = new XuidTask();
        task.execute(p);
    }

    public class XboxTask extends AsyncTask<RequestPackage, String, List<XboxModel>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<XboxModel> doInBackground(RequestPackage... params) {

            // A null response leaves xboxModelList unchanged, so the task returns the previous
            // list, which is null on the first load.
            String content = XboxHttpManagerHandler.getData(params[0]);
            if (content != null) {
                xboxModelList = JsonParser.parseXbox(content);
            }

            return xboxModelList;
        }

        @Override
        protected void onPostExecute(List<XboxModel> result) {
            progressBar.setVisibility(View.INVISIBLE);
            xboxModelList = result;

            // A null result shows the general error, an empty list shows the Xbox error, and
            // anything else shows the list. Each branch hides the other layouts so that one of
            // them is visible at a time.
            if (result == null) {
                error.setVisibility(View.VISIBLE);
                xboxError.setVisibility(View.GONE);
                xboxLoginLayout.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);

            }else if (xboxModelList.size() == 0) {

                xboxError.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                xboxLoginLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);

            } else {

                xboxLoginLayout.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
                xboxError.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                updateRecycler();
            }
        }
    }

    public class XuidTask extends AsyncTask<RequestPackage, String, String> {

        @Override
        protected void onPreExecute(){}

        @Override
        protected String doInBackground(RequestPackage... params) {

            // The whole response body is taken as the XUID and also kept in Xuid for
            // onPostExecute.
            String content = XboxHttpManagerHandler.getData(params[0]);
            if(content!=null){
                Xuid = content;
            }
            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.INVISIBLE);
            // On success the login form is hidden, the games are requested for the new XUID and
            // console, and both values are saved so the next onCreateView skips the form.
            if(result != null) {
                xboxLoginLayout.setVisibility(View.GONE);
                // strip line breaks from the XUID response
                XuidString = Xuid.replaceAll("\n","");
                xboxData("https://xboxapi.com/v2/" + XuidString + '/' + Console);

                SharedPreferences.Editor editor = XboxIdSharedPref.edit();
                editor.putString("XBOX_ID", XuidString);
                editor.apply();

                SharedPreferences.Editor editor2 = XboxConsoleSharedPref.edit();
                editor2.putString("XBOX_CONSOLE", Console);
                editor2.apply();

            }else if (getActivity() != null){
                // Any null response is shown as a wrong gamertag, network failures included; once
                // the user has left the screen there is no activity to show it in.
                Toast.makeText(getActivity(), "Sorry Wrong Game Tag", Toast.LENGTH_LONG).show();
            }
        }
    }
}
