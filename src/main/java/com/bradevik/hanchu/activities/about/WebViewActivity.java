/*
 * Shows one of the bundled HTML pages from the app's assets in a WebView, with the load progress
 * in the title bar. The page is picked by string flags from the intent or saved state, and
 * onSaveInstanceState keeps those flags across recreation.
 */
package com.bradevik.hanchu.activities.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bradevik.hanchu.R;

public class WebViewActivity extends Activity {

	String about,terms,faqs,privacyPolicy,refund;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so the progress bar is enabled
		// here first.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.web_view);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,Window.PROGRESS_VISIBILITY_ON);

		if(savedInstanceState == null){
			Bundle extras = getIntent().getExtras(); 

			if(extras == null){
				about = null;
				terms = null;
				faqs = null;
				privacyPolicy = null;
				refund = null;
			} else {
				about = extras.getString("about");
				terms = extras.getString("terms");
				faqs = extras.getString("faqs");
				privacyPolicy = extras.getString("privacyPolicy");
				refund = extras.getString("refund");		}
		} else {
			about = (String)savedInstanceState.getSerializable("about");
			terms = (String)savedInstanceState.getSerializable("terms");
			faqs = (String)savedInstanceState.getSerializable("faqs");
			privacyPolicy = (String)savedInstanceState.getSerializable("privacyPolicy");
			refund = (String)savedInstanceState.getSerializable("refund");

		}

		WebView webView = (WebView)findViewById(R.id.webView);
		// Sets the title to "Loading..." on each progress step and restores the app name once the
		// page reaches 100.
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				setTitle("Loading...");
				// WebView reports progress from 0 to 100 while the window progress bar runs from 0
				// to 10000, so 45 becomes 4500.
				setProgress(progress * 100);

				if(progress == 100)
					setTitle(R.string.app_name);
			}
		});   
		// Default page when no flag is "true"; a matching flag below loads over it.
		webView.loadUrl("file:///android_asset/about_the_app.html");

		// A flag counts only when it is exactly "true". The checks run in this order and each
		// match starts a new load, so with several flags set the last one checked wins: with terms
		// and faqs both "true", the FAQ page is shown.
		if(about != null && about.equals("true") == true ){
			webView.loadUrl("file:///android_asset/about_the_app.html"); 
		}

		if(terms != null && terms.equals("true") == true ){
			webView.loadUrl("file:///android_asset/terms_and_conditions.html"); 
		}

		if(faqs != null && faqs.equals("true") == true ){
			webView.loadUrl("file:///android_asset/hanchu_faqs.html"); 
		}

		if(privacyPolicy != null && privacyPolicy.equals("true") == true ){
			webView.loadUrl("file:///android_asset/privacy_policy.html"); 
		}

		if(refund != null && refund.equals("true") == true ){
			webView.loadUrl("file:///android_asset/refund.html"); 
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("about", about);
		outState.putString("terms", terms);
		outState.putString("faqs", faqs);
		outState.putString("privacyPolicy", privacyPolicy);
		outState.putString("refund", refund);
	}

}
