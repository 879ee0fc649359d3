/*
 * Drives the More list, which MainActivity shows on its last action-bar tab. One row shares the
 * app through a chooser, one shows its text in a dialog, and one finishes the activity so that the
 * next start shows the welcome dialog again. Rows are clicked by position. The results are read
 * from Robolectric's record of started activities and from its latest alert dialog.
 */
package com.brameria.cusoringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.brameria.cusoringo.fragments.MoreFragment;
import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@After
	public void reset() {
		ParseTestReset.reset();
	}

	private static CharSequence dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void moreRowsShareShowTheirTextOrResetTheWelcome() {
		Intent start = new Intent().putExtra("cityID", 0);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		// No welcomeScreenShown preference is set in this test, so the first start opens the
		// welcome dialog.
		assertEquals(activity.getString(R.string.welcome), dialogMessage().toString());
		ActionBar bar = activity.getSupportActionBar();
		bar.selectTab(bar.getTabAt(bar.getTabCount() - 1));
		// Idling lets the pending fragment transaction run, which puts the More fragment into
		// android.R.id.content.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((MoreFragment) activity.getSupportFragmentManager()
				.findFragmentById(android.R.id.content)).getListView();

		list.performItemClick(null, 1, 1);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(activity.getString(R.string.download_invitame_text),
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		list.performItemClick(null, 3, 3);
		assertEquals(activity.getResources().getStringArray(R.array.texts_more)[3], dialogMessage().toString());
		list.performItemClick(null, 4, 4);
		assertTrue(activity.isFinishing());
		// A fresh start after row 4 shows the welcome dialog again, which proves that row reset
		// the welcome.
		Robolectric.buildActivity(MainActivity.class, start).setup();
		assertEquals(activity.getString(R.string.welcome), dialogMessage().toString());
	}
}
