/*
 * Offers a plain-text invitation to share through any app that accepts ACTION_SEND, then closes
 * itself right away.
 */
package com.bradevik.hanchu.activities.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SpreadTheWord extends Activity {
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	   shareIt();
	  }
	  
   private void shareIt() {
	 
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "Hey!\n\n"
							      +"I came across this new platform called Hanchu (https://play.google.com/store/apps/details?id=com.bradevik.hanchu&hl=en) "
							      +"where I am selling my console games. \n\n"
							      +"Hanchu allows users to buy/sell games directly from/to other users, ensures sellers get paid in cash " 
							      +"and provides door-to-door pickup/dropoff service for a hasslefree experience.\n\n"
							      +"Start selling your games today!";
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Hanchu App");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		// The chooser makes the user pick the target app each time; this screen sets no layout and
		// finishes straight after, so only the chooser is seen.
		startActivity(Intent.createChooser(sharingIntent, "Spread The Word"));
		finish();

	} 

}
