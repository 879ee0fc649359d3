/*
 * Asks the user to update: onCreate stores "invalid" = true in the default preferences, and
 * downloadApp opens the Play Store page for the app and closes this screen.
 */
package com.brameria.cusoringo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;

public class UpdateActivity extends SherlockActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_app);
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		// SplashScreen reads this same key, with false as its default.
		prefsEditor.putBoolean("invalid", true);
		prefsEditor.commit();

		// Hide the Home button
		getSupportActionBar().setDisplayShowHomeEnabled(false);
	}

	/**
	 * The public (View) signature is the form an XML onClick handler needs.
	 */
	public void downloadApp(View view) {
		Intent goToMarket = null;
		goToMarket = new Intent(Intent.ACTION_VIEW,
		Uri.parse("https://play.google.com/store/apps/details?id=com.brameria.invitame"));
		startActivity(goToMarket);
		this.finish();
	}

}
