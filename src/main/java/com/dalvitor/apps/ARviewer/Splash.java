package com.dalvitor.apps.ARviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Splash activity: shows the splash, then starts startIntent and finishes
 * 
 */
public class Splash extends Activity {

	/** How long the splash shows, in ms */
	private static final int SPLASH_TIME = 2000;

	/** Activity opened after the splash, set by the subclass before super.onCreate */
	protected Intent startIntent;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// startIntent is read only when the 2 s delay ends, so a subclass must have set it by
		// then.
		handler.postDelayed(new Runnable() {
			public void run() {
				startActivity(startIntent);
				finish();
			}
		}, SPLASH_TIME);
	}

}
