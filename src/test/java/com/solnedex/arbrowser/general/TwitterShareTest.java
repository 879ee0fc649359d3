package com.solnedex.arbrowser.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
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

		panel.showDetail(0);
		ArTests.find(frame, ListView.class, null).performItemClick(null, 0, 0);
		Uri authorize = shadowOf(activity).getNextStartedActivity().getData();
		assertEquals("api.twitter.com/oauth/authorize", authorize.getHost() + authorize.getPath());

		panel.handleTwitterCallback(new Intent(Intent.ACTION_VIEW, Uri.parse("arviewer://twitter?oauth_verifier="
				+ authorize.getQueryParameter("oauth_token"))));
		ArTests.await(() -> "Succsesfully posted".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals("", activity.getSharedPreferences("twitter_prefconsumer", Context.MODE_PRIVATE)
				.getString("accessTokenToken", ""));
	}
}
