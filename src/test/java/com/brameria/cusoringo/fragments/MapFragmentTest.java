/*
 * Tests the coupon map in both of its uses: the category map opened from MainActivity's map menu
 * item, and the single-coupon map inside DetailsActivity. Markers are found by their content
 * description, which holds the marker title. map() waits until the mouse marker fetched from the
 * stub server is present and then returns the parent view that holds all markers. Icons are
 * checked by the drawable resource each marker was created from. Before each test, Madrid's
 * coupons are stored and the welcome is marked as shown, and Parse is reset after each one.
 */
package com.brameria.cusoringo.fragments;

import static com.brameria.cusoringo.SplashScreenTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.brameria.cusoringo.DetailsActivity;
import com.brameria.cusoringo.MainActivity;
import com.brameria.cusoringo.R;
import com.brameria.cusoringo.model.Coupon;
import com.brameria.cusoringo.utils.DatabaseUtils;
import com.brameria.cusoringo.utils.Utils;
import com.google.android.gms.maps.model.CameraPosition;
import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.StubServer;

/** The category map from MainActivity's map item and the single coupon's map in its details. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
	private static final String MOUSE = "Para atraparlo, abre la realidad aumentada...";
	private final Application app = RuntimeEnvironment.getApplication();
	private final DatabaseUtils db = DatabaseUtils.getInstance();

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void madrid() {
		db.addCoupons(Utils.getCoupons(app, "Madrid"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcomeScreenShown", true).commit();
	}

	@After
	public void reset() {
		ParseTestReset.reset();
	}

	/** The map view, once the mouse marker from the server is on it. */
	private static ViewGroup map(final MapFragment f) throws Exception {
		// The mouse marker's parent holds every marker, so its child count equals the number of
		// markers.
		return (ViewGroup) await(() -> find(f.getView(), MOUSE)).getParent();
	}

	private static ImageView find(View map, String title) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any view whose description contains the text, ignoring case,
		// and find() returns the first match or null.
		map.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.isEmpty() ? null : (ImageView) found.get(0);
	}

	private static int icon(ImageView marker) {
		// Compares icons by the resource id the drawable was created from, rather than by pixels.
		return shadowOf(marker.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void categoryMapFitsOneMarkerPerCouponPlusTheMouseAndOpensDetails() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("cityID", 0))
				.setup().get();
		ActionBar bar = activity.getSupportActionBar();
		bar.selectTab(bar.getTabAt(0));
		shadowOf(activity).clickMenuItem(R.id.menu_map);
		shadowOf(Looper.getMainLooper()).idle();
		MapFragment f = (MapFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		ViewGroup map = map(f);

		assertEquals(R.drawable.punto_raton, icon(find(map, MOUSE)));
		// One marker for each coupon in category 0, plus one for the mouse.
		assertEquals(db.getCouponsCategory(0).size() + 1, map.getChildCount());
		assertEquals(R.drawable.punto_shopping, icon(find(map, "Zapatos al 30%")));
		assertEquals(R.drawable.punto_ocio, icon(find(map, "Cine 2x1")));
		assertEquals(R.drawable.punto_servicios, icon(find(map, "Corte y peinado")));
		assertEquals(R.drawable.punto_hoteles, icon(find(map, "Noche de hotel")));
		// Fitted: every coupon's point lies inside the map less its 50 px padding.
		assertTrue(f.getMap().getCameraPosition().zoom < 15);
		for (Coupon c : db.getCouponsCategory(0)) {
			ImageView m = find(map, c.getTitulo());
			// The marker's anchor is its bottom centre. For example, a 40x60 icon translated to
			// (100, 200) points at (120, 260).
			float x = m.getTranslationX() + m.getDrawable().getIntrinsicWidth() / 2f;
			float y = m.getTranslationY() + m.getDrawable().getIntrinsicHeight();
			// The bound of 49 rather than 50 leaves one pixel for rounding in the projected point.
			assertTrue(c.getTitulo() + " " + x + "," + y, x >= 49 && x <= map.getWidth() - 49
					&& y >= 49 && y <= map.getHeight() - 49);
		}

		find(map, "Cine 2x1").performClick();
		// Clicking a marker on the category map starts DetailsActivity with that marker's coupon.
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(2, ((Coupon) details.getSerializableExtra("coupon")).getIdCupon());
	}

	@Test
	public void singleCouponMapCentresItAtZoom15() throws Exception {
		Coupon hotel = db.getCoupon(4);
		DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class,
				new Intent(app, DetailsActivity.class).putExtra("coupon", hotel)).setup().get();
		MapFragment f = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details_map);
		ViewGroup map = map(f);

		ImageView m = find(map, "Noche de hotel");
		// On the single-coupon map, only this coupon's marker and the mouse marker are present.
		assertEquals(2, map.getChildCount());
		assertEquals(R.drawable.punto_hoteles, icon(m));
		CameraPosition camera = f.getMap().getCameraPosition();
		// A delta of 0 requires exactly zoom 15, and the camera target must match the coupon to
		// within 1e-9 degrees.
		assertEquals(15, camera.zoom, 0);
		assertEquals(hotel.getLatitud(), camera.target.latitude, 1e-9);
		assertEquals(hotel.getLongitud(), camera.target.longitude, 1e-9);
		// Tapping its info window here opens nothing.
		m.performClick();
		// A null result means the click started no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
