/*
 * Robolectric test of a POI popup's Twitter share action, run against the stub server that is
 * started once for the class. A POI with a Twitter action is shown in a PoiPopupPanel. Clicking
 * its row starts a sign-in round in the browser, and the OAuth callback, handed back through
 * handleTwitterCallback, leads to the access token being stored and the status being posted.
 */
package com.solnedex.arbrowser.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwitterShareTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/** The Twitter row signs in through the browser, then posts once the callback comes back. */
	@Test
	public void postsStatusAfterOAuthRound() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArTests.library(activity);
		POIManager manager = new POIManager(activity);
		POI poi = ArTests.poi(40, -3);
		POIaction tweet = new POIaction();
		tweet.setTwitterAction("Hello from the AR browser");
		poi.addPoiActionToList(tweet);
		manager.addPoi(poi);
		FrameLayout frame = new FrameLayout(activity);
		PoiPopupPanel panel = new PoiPopupPanel(frame, activity, manager, new Handler(), 0, false);
		panel.setTwitterCredentials("consumer", "secret", "arviewer", "twitter");

		// a callback with no sign-in round started says it failed
		panel.handleTwitterCallback(new Intent(Intent.ACTION_VIEW, Uri.parse("arviewer://twitter?oauth_verifier=1")));
		ArTests.await(() -> "Failed to sign in to twitter !".equals(ShadowToast.getTextOfLatestToast()));

		panel.showDetail(0);
		// This clicks row 0 of the detail list, which holds the POI's only action.
		ArTests.find(frame, ListView.class, null).performItemClick(null, 0, 0);
		// the request token is fetched off the main thread: the browser opens once it has come
		assertNull(shadowOf(activity).getNextStartedActivity());
		final Intent[] browser = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first one found is kept in
		// browser[0] and the condition stays true afterwards.
		ArTests.await(() -> browser[0] != null || (browser[0] = shadowOf(activity).getNextStartedActivity()) != null);
		Uri authorize = browser[0].getData();
		assertEquals("api.twitter.com/oauth/authorize", authorize.getHost() + authorize.getPath());

		// The request token taken from the authorize URI is sent back as the verifier.
		panel.handleTwitterCallback(new Intent(Intent.ACTION_VIEW, Uri.parse("arviewer://twitter?oauth_verifier="
				+ authorize.getQueryParameter("oauth_token"))));
		// and so is the access token
		SharedPreferences tokens = activity.getSharedPreferences("twitter_prefconsumer", Context.MODE_PRIVATE);
		// This stays empty until the access token, which is also fetched off the main thread, has
		// been stored.
		assertEquals("", tokens.getString("accessTokenToken", ""));
		ArTests.await(() -> "Succsesfully posted".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals("", tokens.getString("accessTokenToken", ""));
	}
}
