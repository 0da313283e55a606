/*
 * Loads an Xbox user's games from the Xbox API into a list and shows the avatar for the stored
 * gamer tag. onCreate reads the stored Xbox and account values. It then takes a XUID from the
 * launching intent or from saved state and, when that is not empty, passes the games URL to
 * xboxData. xboxData wraps the URL in a GET RequestPackage and runs an xboxTask, which fetches and
 * parses in the background. Back on the UI thread, the task stores the list in xboxModelList,
 * reveals mainLayout and calls updateRecycler to bind it. The progress field is shared by the
 * task, which shows and dismisses it, and by onDestroy.
 */
package com.bradevik.hanchu.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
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
import com.bradevik.hanchu.handlers.XboxHttpManagerHandler;
import com.bradevik.hanchu.models.XboxModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class XboxStoryActivity extends Constants {
	
	  ProgressDialog progress;
	  SharedPreferences sharedpreferences;
	  SharedPreferences XboxIdSharedPref;
	  SharedPreferences XboxConsoleSharedPref;
	  SharedPreferences XboxGameTagSharedPref;
	  String XboxId;
	  String XboxConsole;
	  String XboxGameTag;
	  String hanchuUserId;
	  String TokenKey;
	  Dialog dialog;
	  String XboxIdFromStory;
	  CollapsingToolbarLayout collapsingToolbar;
	  CoordinatorLayout coordinatorLayout;
	  NetworkImageView networkImageView;
	  EditText gameTag;
	  Button save;
	  ToggleButton xbox360;
	  ToggleButton xboxOne;
	  RecyclerView recyclerView;
	  RelativeLayout mainLayout;
	  RecyclerView.LayoutManager layoutManager;
	  /**
	   * Taken from the shared controller when the activity object is built, before onCreate, so it
	   * is ready when the avatar URL is set.
	   */
	  private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();
	  /**
	   * Written by xboxTask both in the background and on the UI thread; updateRecycler binds
	   * whatever it holds at that moment.
	   */
	  private List<XboxModel> xboxModelList;
	  List<xboxTask> xboxTask;
	
	 @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.xbox_new_layout);
	    
	    xboxTask = new ArrayList<xboxTask>();
	  
	    coordinatorLayout   = (CoordinatorLayout)findViewById(R.id.coordinator);
	    collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
	    
	    recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
	    // The RecyclerView's size does not change with its contents; the layout manager and
	    // adapter are attached later, by updateRecycler, once data arrives.
	    recyclerView.setHasFixedSize(true);
	    
	    gameTag = (EditText)findViewById(R.id.gameTag);
	    save = (Button)findViewById(R.id.save);
	    xbox360 = (ToggleButton)findViewById(R.id.xbox360);
	    xboxOne = (ToggleButton)findViewById(R.id.xboxOne);
	    
	    mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
	    
	    // Each stored value falls back to an empty string when nothing was saved under its key.
	    XboxIdSharedPref = getSharedPreferences("XBOX_ID", MODE_PRIVATE);
		XboxId = XboxIdSharedPref.getString("XBOX_ID", "");
		
		XboxConsoleSharedPref = getSharedPreferences("XBOX_CONSOLE", MODE_PRIVATE);
		XboxConsole = XboxConsoleSharedPref.getString("XBOX_CONSOLE", "");
		
		XboxGameTagSharedPref = getSharedPreferences("XBOX_GAMETAG", MODE_PRIVATE);
		XboxGameTag = XboxGameTagSharedPref.getString("XBOX_GAMETAG", "");
		
		sharedpreferences = getSharedPreferences("HANCHU_USER_ID", MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");
        
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", MODE_PRIVATE);
		TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");
		
	    networkImageView = (NetworkImageView) findViewById(R.id.avatar);
	    // The gamer tag goes into the path encoded; when it is empty the request can fail, and
	    // the error image set below is shown.
	    networkImageView.setImageUrl("https://avatar-ssl.xboxlive.com/avatar/" + Uri.encode(XboxGameTag) + "/avatar-body.png", imageLoader);
	    networkImageView.setErrorImageResId(R.drawable.hanchu_loading);

	    // A fresh launch reads the XUID from the intent extras, and a recreated screen reads what
	    // onSaveInstanceState put under the same key. The saved String comes back through
	    // getSerializable, so it is cast.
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
		
		// A null or empty XUID starts no request, so no progress dialog is shown and the list
		// stays unbound.
		if(XboxIdFromStory != null && !XboxIdFromStory.equals("") ){
			// The console segment is always Xbox One's ("xboxonegames") here, whatever value
			// XBOX_CONSOLE holds.
			xboxData("https://xboxapi.com/v2/"+ XboxIdFromStory + "/xboxonegames");
		}
		
	}
	 
	 /**
	  * Builds a new layout manager and a new adapter over xboxModelList on each call, so a later
	  * load replaces the list shown rather than adding to it.
	  */
	 protected void updateRecycler() {
			layoutManager = new LinearLayoutManager(this);
		    recyclerView.setLayoutManager(layoutManager);
		    
		    XboxAdapter adapter = new XboxAdapter(xboxModelList);
		    recyclerView.setAdapter(adapter);
			
		}
	 
	   /**
	    * One instance per request, since an AsyncTask can be executed only once; xboxData makes a
	    * new one each time.
	    */
	   public class xboxTask extends AsyncTask<RequestPackage, String, List<XboxModel>> {

	        @Override
	        protected void onPreExecute() {
	            // Indeterminate dialog shown on the UI thread before the request starts;
	            // onPostExecute or onDestroy dismisses it.
	            progress= ProgressDialog.show(XboxStoryActivity.this, "","Loading please wait...", true);

	        }

	        @Override
	        protected List<XboxModel> doInBackground(RequestPackage... params) {
	        	
	        	 String content = XboxHttpManagerHandler.getData(params[0]);

	        	 // When no content came back, the field keeps its previous value, which is null
	        	 // before any load, and that value is returned.
	        	 if(content != null ){
	                 xboxModelList = JsonParser.parseXbox(content);
	          }

	            return xboxModelList;
	        }

			@Override
	        protected void onPostExecute(List<XboxModel> result) {
	        	progress.dismiss();	        	
	        	xboxModelList = result;

	        	// A null result leaves mainLayout as it was and binds nothing.
	        	if(xboxModelList != null ){
					mainLayout.setVisibility(View.VISIBLE);
					updateRecycler();
			}
	        }
	  }
	   
	   public void xboxData(String url) {
			
			RequestPackage p = new RequestPackage();
			p.setMethod("GET");	
			p.setUri(url);
			
			xboxTask task = new xboxTask();
	        task.execute(p);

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
	    public void onResume() {
		    super.onResume();
		  
		    // Paired with onActivityPause in onPause so the analytics library sees each resume and
		    // pause of this screen.
		    AppsFlyerLib.onActivityResume(this);
		  
	    }
	    
	    @Override
	    public void onPause() {
		    super.onPause();
		
		    AppsFlyerLib.onActivityPause(this);
	    
	    }

	    @Override
	    protected void onDestroy() {
		    // A request still running must not keep this screen's progress dialog open.
		    if (progress != null) progress.dismiss();
		    super.onDestroy();
	    }

}
