/*
 * Collects a feedback message with a name, an email and a type from four fixed choices, then posts
 * it with the stored token and returns to MainActivity. onCreate fills the name and email from
 * stored Facebook values and, when a booking id came with the intent or saved state, starts the
 * message with it. A submit click checks the network first, then checks that every text field is
 * filled, and only then calls postData. postData reads the form at that moment into a POST
 * RequestPackage and runs a PostFeedback task. The task shows a progress dialog, sends the request
 * in the background and, when done, thanks the user and closes the screen.
 */
package com.bradevik.hanchu.activities.about;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.Toast;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.MainActivity;
import com.bradevik.hanchu.handlers.HttpManagerHandler;

public class Feedback extends Activity implements AdapterView.OnItemSelectedListener{

	ProgressDialog progress;
	Spinner spinner;
	EditText userName,userEmail;
	MultiAutoCompleteTextView userMessage;
	Button submit;
	/**
	 * The spinner shows these in this order, and the text of the selected entry is sent as the
	 * type.
	 */
	String[] items = {"General","Appreciate","Complaint","Other"};
	String BookingIdFromShipping;
	SharedPreferences sharedpreferences;
	SharedPreferences fbEmailSharedpref;
	SharedPreferences fbNameSharedpref;
	String TokenKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		spinner = (Spinner) findViewById(R.id.spinner);
		userName = (EditText) findViewById(R.id.userName);
		userEmail = (EditText) findViewById(R.id.userEmail);
		submit = (Button) findViewById(R.id.submit);
		userMessage = (MultiAutoCompleteTextView) findViewById(R.id.userMessage); 
		
		spinner.setOnItemSelectedListener(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1,items);
		spinner.setAdapter(adapter);
		
		// Empty string when no token was stored; it is still attached to the request.
		sharedpreferences = getSharedPreferences("HANCHU_TOKEN", MODE_PRIVATE);
		TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");
		
		fbEmailSharedpref = getSharedPreferences("FACEBOOK_EMAIL", MODE_PRIVATE);
		userEmail.setText(fbEmailSharedpref.getString("FACEBOOK_EMAIL", ""));
		
		fbNameSharedpref = getSharedPreferences("FACEBOOK_NAME", MODE_PRIVATE);
		userName.setText(fbNameSharedpref.getString("FACEBOOK_NAME", ""));
		
		if(savedInstanceState == null){
			Bundle extras = getIntent().getExtras(); 
		
			if(extras == null){
				BookingIdFromShipping = null;
			} else {
				BookingIdFromShipping = extras.getString("BookingIdFromShipping");
			}
		} else {
			BookingIdFromShipping = (String)savedInstanceState.getSerializable("BookingIdFromShipping");
		   }
		
		// Example: an id of 42 gives the message "Booking Id : 42", which the user can extend
		// before sending.
		if(BookingIdFromShipping != null && BookingIdFromShipping.equals("") == false ){		
			userMessage.setText("Booking Id : " + BookingIdFromShipping);
			}
		
	submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The network is checked before the fields, so when offline the user sees the
				// toast even with empty fields.
				if (isOnline()) {

					// Fields are checked as typed, so a field holding only spaces counts as
					// filled.
					if (userName.getText().toString().isEmpty()
							|| userEmail.getText().toString().isEmpty()
							|| userMessage.getText().toString().isEmpty()) {
                      
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Feedback.this);
						builder.setMessage("Please enter all fields")
								.setPositiveButton(
										getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

												dialog.dismiss();
											}
										});

						builder.show();

					} else {

						postData("https://api.feedback-service.example/api/feedback");

					}

				} else {

					Toast.makeText(getApplicationContext(),"No Network Connection", Toast.LENGTH_LONG).show();

				}

			}
		});
	}

	/**
	 * Selection changes need no handling; postData reads the spinner's selected item when the form
	 * is sent.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	protected boolean isOnline() {
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		
		// A network that is still connecting counts as online; no active network gives false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		
		return false;
	}
	
	private void postData(String url) {
		String mUserName = userName.getText().toString();
		String mUserEmail = userEmail.getText().toString();
		String mUserMessage = userMessage.getText().toString();
		// With a non-empty adapter the spinner always has a selection, position 0 unless the user
		// changed it.
		String mSpinner = spinner.getSelectedItem().toString();

		RequestPackage p = new RequestPackage();
		p.setMethod("POST");
		p.setUri(url);
		p.setParam("name", mUserName);
		p.setParam("email", mUserEmail);
		p.setParam("message", mUserMessage);
		p.setParam("type", mSpinner);
		p.setToken(TokenKey);

		PostFeedback task = new PostFeedback();
		task.execute(p);
		
	}
	
	private class PostFeedback extends AsyncTask<RequestPackage, String, String> {

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(Feedback.this, "","Sending Feedback...", true);

		}

		@Override
		protected String doInBackground(RequestPackage... params) {
			// Runs off the UI thread and hands the handler's response to onPostExecute.
			return HttpManagerHandler.getData(params[0]);	}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Runs whatever the request returned: the result string is not read, so the thanks
			// toast and the move to MainActivity follow every completed request.
			progress.dismiss();
			Toast.makeText(getApplication(), "Thanks For Your Feedback",Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Feedback.this, MainActivity.class);
			startActivity(intent);
			// Finishing removes the form from the back stack, so Back from MainActivity does not
			// return to it.
			finish();
		
		}
	}
	
}
