package com.solnedex.arbrowser.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ARbrowserViewTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** The licence stand-in refuses every key: the empty frame, and no POI manager behind it. */
	@Test
	public void refusesKey() {
		ARbrowserView view = new ARbrowserView(activity, ARbrowserView.UI_ORIENTATION_ALL, "any-key",
				ARbrowserView.SCREEN_ORIENTATION_PORTRAIT, false, true);
		FrameLayout frame = view.getARviewInstance();
		assertEquals(0, frame.getChildCount());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().width);
		assertEquals(-1, view.addPoiToRenderList(ArTests.poi(40, -3)));
		assertNull(view.getPoiById(0));
		view.ResumeArView();
		assertEquals(0, frame.getChildCount());
	}

	@Test
	public void convertsFeetAndMilesToMetres() {
		ARbrowserView view = new ARbrowserView(activity, 0, "", 0, false, false);
		assertEquals(3.048, view.convertFeetToMeters(10), 1e-9);
		assertEquals(3218.688, view.convertMilesToMeters(2), 1e-9);
	}
}
