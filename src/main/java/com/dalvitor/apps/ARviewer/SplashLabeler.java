package com.dalvitor.apps.ARviewer;

import android.content.Intent;
import android.os.Bundle;

/**
 * Splash activity for the labeler
 * 
 */
public class SplashLabeler extends Splash {
	
    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//Set the label viewer(ARlabeling) as the next activity
		startIntent=new Intent(getBaseContext(), ARlabeling.class);
		
		// startIntent is assigned first, so it already points to ARlabeling when Splash's onCreate
		// runs.
		super.onCreate(savedInstanceState);
		
    }
	
}
