/*
 * Tests the splash screen's three routes: following a link into the main screen and then to a
 * coupon, picking a city from a location fix, and sending the user to the update screen. It also
 * provides await and started, the polling helpers that the other test classes import. await turns
 * the Robolectric main looper while app threads talk to the stub server, and started() turns the
 * recorded activity starts into a probe for await. The server.version property is set by one test
 * and cleared after every test, together with Parse state.
 */
package com.brameria.cusoringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brameria.cusoringo.model.Coupon;
import com.parse.ParseTestReset;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@After
	public void reset() {
		System.clearProperty("server.version");
		ParseTestReset.reset();
	}

	/** Idles the main looper while worker threads run, until probe gives non-null and not false. */
	public static <T> T await(Callable<T> probe) throws Exception {
		// 500 tries with a 20 ms sleep between them give about ten seconds of sleeping before the
		// AssertionError.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.call();
			// A Boolean probe succeeds only when it is true, so a condition such as () -> count ==
			// 1 works. Any other non-null value is returned as it is.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** A probe for the next started activity of that class. */
	static Callable<Intent> started(Class<?> cls) {
		Context app = RuntimeEnvironment.getApplication();
		return () -> {
			// Each poll drains the recorded starts and drops those for other classes, so a later
			// probe for one of those classes will not find them.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (new ComponentName(app, cls).equals(i.getComponent())) {
					return i;
				}
			}
			return null;
		};
	}

	@Test
	public void downloadsTheCityThenOpensMainAndTheLinkedCoupon() throws Exception {
		// The stored cityID of 0 is the value the MainActivity intent is expected to carry below.
		RuntimeEnvironment.getApplication().getSharedPreferences("sharedCouponReceived", Context.MODE_PRIVATE)
				.edit().putInt("cityID", 0).commit();
		Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://coupons.example/cupon?id=2"))).setup();
		Intent main = await(started(MainActivity.class));
		assertEquals(0, main.getIntExtra("cityID", -1));
		// MainActivity has to be built with the splash's own intent before it starts
		// DetailsActivity.
		Robolectric.buildActivity(MainActivity.class, main).setup();
		Coupon coupon = (Coupon) await(started(DetailsActivity.class)).getSerializableExtra("coupon");
		assertEquals("Cines Callao", coupon.getNombreComercio());
	}

	@Test
	public void aLocationNearBarcelonaAfterLeavingAndComingBackStoresCity1AndDownloadsIt() throws Exception {
		ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		// The user leaves with the home button while the location is looked up, and comes back.
		controller.pause().stop();
		controller.restart().resume();
		SplashScreen splash = controller.get();
		Location cerca = new Location(LocationManager.NETWORK_PROVIDER);
		cerca.setLatitude(41.45);
		cerca.setLongitude(2.25);
		// The simulated network location is expected to map to city 1, which is then both sent to
		// MainActivity and stored in the preferences.
		device.simulateLocation(cerca);
		assertEquals(1, await(started(MainActivity.class)).getIntExtra("cityID", -1));
		assertEquals(1, splash.getSharedPreferences("sharedCouponReceived", Context.MODE_PRIVATE)
				.getInt("cityID", -1));
	}

	@Test
	public void newerServerVersionOpensUpdateWhichInvalidatesAndOpensTheStore() throws Exception {
		// A server version of 99 is meant to be newer than the app's, so the splash should route
		// to UpdateActivity.
		System.setProperty("server.version", "99");
		Robolectric.buildActivity(SplashScreen.class).setup();
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, await(started(UpdateActivity.class))).setup().get();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(update).getBoolean("invalid", false));
		// Called directly with a null view, in place of a button click.
		update.downloadApp(null);
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.brameria.invitame"),
				shadowOf(update).getNextStartedActivity().getData());
		assertTrue(update.isFinishing());
	}
}
