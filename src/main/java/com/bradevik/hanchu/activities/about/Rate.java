/*
 * Opens this app's store page through a market URI as soon as the screen is created, then closes
 * itself.
 */
package com.bradevik.hanchu.activities.about;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

public class Rate extends Activity{
	
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    launchMarket();
	 }
	  
	   
     private void launchMarket() {
 	    Uri uri = Uri.parse("market://details?id=com.bradevik.hanchu");
 	    Intent hanchuApp = new Intent(Intent.ACTION_VIEW, uri);
 	    
 	    // Without an app that handles market links, a toast is shown instead; either way the
 	    // screen finishes.
 	    try {
 	        startActivity(hanchuApp);
 	    } catch (ActivityNotFoundException e) {
 	        
 	        Toast.makeText(this, " Sorry Try Again", Toast.LENGTH_LONG).show();

 	    }
 	    
 	    finish();
 	    
 	}
     
}
