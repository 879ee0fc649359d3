/*
 * Exercises ARbrowserView built with an empty key. Its unit conversions work without a licence,
 * while its render list stays empty and removals fail.
 */
package com.solnedex.arbrowser.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ARbrowserViewTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own set-up activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void convertsFeetAndMilesToMetres() {
		ARbrowserView view = new ARbrowserView(activity, 0, "", 0, false, false);
		// 10 ft × 0.3048 = 3.048 m and 2 mi × 1609.344 = 3218.688 m.
		assertEquals(3.048, view.convertFeetToMeters(10), 1e-9);
		assertEquals(3218.688, view.convertMilesToMeters(2), 1e-9);
	}

	@Test
	public void behindTheRefusedLicenceThePoiListIsEmpty() {
		ARbrowserView view = new ARbrowserView(activity, 0, "", 0, false, false);
		assertTrue(view.getCurentRenderList().isEmpty());
		// Index 0 of an empty list cannot be removed, so false is returned.
		assertFalse(view.removeSinglePoiFromList(0));
	}
}
