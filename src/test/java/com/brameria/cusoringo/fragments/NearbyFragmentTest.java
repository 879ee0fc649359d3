/*
 * Robolectric tests that open MainActivity for city 0, switch to its nearby tab and check the
 * NearbyFragment list against network fixes pushed through the shadow LocationManager. Before each
 * test the Madrid coupons are loaded into the shared DatabaseUtils instance and the welcome flag
 * is set; after each test Parse is reset. The tests cover three cases: a fix that fills the list
 * with distances and filters it by search, a disabled provider that shows the settings prompt and
 * lists on return, and a recycled row whose countdown follows its new coupon.
 */
package com.brameria.cusoringo.fragments;

import static com.brameria.cusoringo.SplashScreenTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.brameria.cusoringo.MainActivity;
import com.brameria.cusoringo.R;
import com.brameria.cusoringo.model.Coupon;
import com.brameria.cusoringo.utils.DatabaseUtils;
import com.brameria.cusoringo.utils.MiPosicion;
import com.brameria.cusoringo.utils.Utils;
import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** Nearby (category 5) in MainActivity, fixes delivered through MiPosicion. */
@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the application's LocationManager; the tests switch the network provider on or off
	 * and feed fixes through it, either before or after the activity is built.
	 */
	private final ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
	/**
	 * Set by nearby(); the settings test drives the same controller through pause, stop, restart
	 * and resume.
	 */
	private ActivityController<MainActivity> controller;

	@BeforeClass
	public static void server() {
		// Runs once, before any test in the class.
		StubServer.start();
	}

	@Before
	public void madrid() {
		// Each test starts with the Madrid coupons; with a fix, the list should show six of them.
		DatabaseUtils.getInstance().addCoupons(Utils.getCoupons(app, "Madrid"));
		// commit() stores the flag synchronously, so it is in place before nearby() builds the
		// activity.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcomeScreenShown", true).commit();
		// MiPosicion's position is shared: a client connecting with no fix empties it.
		MiPosicion vacia = new MiPosicion(app);
		// Runs the work the new client posted to the main looper before it is disconnected.
		shadowOf(Looper.getMainLooper()).idle();
		vacia.desconectar();
	}

	@After
	public void reset() {
		// Lets the next test initialise Parse again in its own Application and puts back the JVM's
		// HTTPS socket factory.
		ParseTestReset.reset();
	}

	private NearbyFragment nearby() {
		// setup() takes the activity through create, start and resume; the extra selects city 0.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("cityID", 0)).setup();
		ActionBar bar = controller.get().getSupportActionBar();
		// Tab index 6 is the nearby tab; idling then commits the fragment transaction, so the
		// lookup below finds the fragment in the content frame.
		bar.selectTab(bar.getTabAt(6));
		shadowOf(Looper.getMainLooper()).idle();
		return (NearbyFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Stamps the fix with the current wall-clock time.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * Maps each coupon title to the distance text of its row; rows are inflated fresh (convertView
	 * null), and equal titles would collapse into one entry.
	 */
	private static Map<String, String> distances(NearbyFragment f) {
		Map<String, String> d = new HashMap<String, String>();
		ListAdapter adapter = f.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, f.getListView());
			d.put(((Coupon) adapter.getItem(i)).getTitulo(),
					((TextView) row.findViewById(R.id.distance)).getText().toString());
		}
		return d;
	}

	@Test
	public void aFixListsEveryCouponWithItsDistanceAndSearchFilters() throws Exception {
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		final NearbyFragment f = nearby();
		// With no fix yet, the list is empty and the progress spinner is showing.
		assertEquals(0, f.getListAdapter().getCount());
		assertEquals(View.VISIBLE, f.mProgressContainer.getVisibility());

		// simulateLocation hands the fix to registered listeners; idling runs the callbacks that
		// fill the list.
		lm.simulateLocation(fix(40.4168, -3.7038));
		shadowOf(Looper.getMainLooper()).idle();
		Map<String, String> d = distances(f);
		assertEquals(6, d.size());
		// Taken from 40.4168, -3.7038: under a kilometre the text is in metres, above it in
		// kilometres, both with two decimals.
		assertEquals("estás a 33.68 m", d.get("Zapatos al 30%"));
		assertEquals("estás a 1.61 km", d.get("Noche de hotel"));
		assertEquals(View.VISIBLE, f.mListContainer.getVisibility());

		// What the search box's query listener hands on to.
		Filter search = ((Filterable) f.getListAdapter()).getFilter();
		// The match ignores case, since "HOTEL" finds "Noche de hotel"; the filter publishes its
		// results asynchronously, so await polls for the count.
		search.filter("HOTEL");
		await(() -> f.getListAdapter().getCount() == 1);
		assertEquals("Noche de hotel", ((Coupon) f.getListAdapter().getItem(0)).getTitulo());
		// An empty query brings all six coupons back.
		search.filter("");
		await(() -> f.getListAdapter().getCount() == 6);
	}

	@Test
	public void withoutProviderThePromptOpensSettingsAndTheReturnLists() {
		// The provider is off before the activity is built, so the fragment opens on the no-GPS
		// prompt instead of the spinner.
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		NearbyFragment f = nearby();
		assertEquals(View.VISIBLE, f.noGPSLayout.getVisibility());
		assertEquals(View.GONE, f.mProgressContainer.getVisibility());

		f.getView().findViewById(R.id.open_settings).performClick();
		// The settings screen is started for a result, so the test can answer it below.
		ShadowActivity.IntentForResult settings = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		// In the settings the user turns the network location on; back, the coupons are listed.
		controller.pause().stop();
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Seeds a last known fix, so the returning fragment has a position without
		// simulateLocation.
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(40.4168, -3.7038));
		// RESULT_CANCELED is delivered, and the list is still expected; the test does not depend
		// on a success code.
		shadowOf(controller.get()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, f.noGPSLayout.getVisibility());
		assertEquals("estás a 33.68 m", distances(f).get("Zapatos al 30%"));
	}

	@Test
	public void aRecycledRowCountsDownForItsNewCoupon() {
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		NearbyFragment f = nearby();
		lm.simulateLocation(fix(40.4168, -3.7038));
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter adapter = f.getListAdapter();
		// Row positions of the coupons with ids 1 and 5; either stays 0 if its id is not in the
		// list.
		int zapatos = 0, libros = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			int id = ((Coupon) adapter.getItem(i)).getIdCupon();
			zapatos = id == 1 ? i : zapatos;
			libros = id == 5 ? i : libros;
		}
		// Madrid: "Zapatos al 30%" ends in 20 days, "Libros de bolsillo" in 10
		View row = adapter.getView(zapatos, null, f.getListView());
		// Idling lets the first row start its countdown for Zapatos.
		shadowOf(Looper.getMainLooper()).idle();
		// The same row is passed back as convertView, so the adapter reuses it for Libros.
		adapter.getView(libros, row, f.getListView());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Ten days minus the elapsed time gives 9 whole days; a countdown still running for
		// Zapatos would show 19.
		assertTrue(((TextView) row.findViewById(R.id.remain)).getText().toString().startsWith("9 días"));
	}
}
