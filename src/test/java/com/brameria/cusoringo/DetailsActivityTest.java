/*
 * Robolectric tests for the coupon details screen, run against the stub server, which starts once
 * for the class. Every test begins with Madrid's coupons added to the shared database and ends
 * with a reset of Parse state. details() launches DetailsActivity for a stored coupon and returns
 * one of its views. The tests then click the save or confirm button and read back the database,
 * the preferences or the latest toast.
 */
package com.brameria.cusoringo;

import static com.brameria.cusoringo.SplashScreenTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.brameria.cusoringo.utils.DatabaseUtils;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DatabaseUtils db = DatabaseUtils.getInstance();

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void coupons() {
		// Runs before every test, so coupons 1 and 5 exist for details() to look up.
		db.addCoupons(Utils.getCoupons(app, "Madrid"));
	}

	@After
	public void reset() {
		ParseTestReset.reset();
	}

	private View details(int idCupon, int id) {
		Intent intent = new Intent(app, DetailsActivity.class).putExtra("coupon", db.getCoupon(idCupon));
		// setup() takes the activity through create, start and resume, so its layout exists when
		// findViewById runs.
		return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get().findViewById(id);
	}

	@Test
	public void favouriteToggles() {
		View save = details(5, R.id.save);
		save.performClick();
		assertTrue(db.isFavorite(db.getCoupon(5)));
		assertEquals(app.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
		save.performClick();
		assertFalse(db.isFavorite(db.getCoupon(5)));
		assertEquals(app.getString(R.string.favorite_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void redeemNearSavesPointsOnlyOnceAndFarIsRefused() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// A userKey that is new on each run means the server holds no earlier redemption for this
		// user. The stored coordinates supply the near position the first redeem relies on.
		prefs.edit().putString("userKey", "u" + System.nanoTime())
				.putFloat("latitud", 40.417f).putFloat("longitud", -3.7035f).commit();
		View confirm = details(1, R.id.confirm);
		confirm.performClick();
		// Polled with await, because the redeem completes off the main thread before the points
		// are stored.
		assertEquals("10", await(() -> prefs.getString("points", null)));
		assertFalse(confirm.isEnabled());
		// Opened again, the server lists it as redeemed: locked, and a redeem anyway is refused.
		View again = details(1, R.id.confirm);
		await(() -> !again.isEnabled());
		again.performClick();
		await(() -> "No puedes volver a canjear este cupón.".equals(ShadowToast.getTextOfLatestToast()));
		// With the stored position removed, the next redeem has no position near the coupon and is
		// refused with the not-near toast.
		prefs.edit().remove("latitud").remove("longitud").commit();
		details(5, R.id.confirm).performClick();
		assertEquals("No estás en el establecimiento o cerca de éste.", ShadowToast.getTextOfLatestToast());
	}
}
