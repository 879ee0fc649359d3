/*
 * Follows the app from its splash screen into the labeling screen. The splash shows its drawable
 * and starts nothing at first; after two seconds it starts ARlabeling and finishes. That screen is
 * then built from the same intent: it takes its title from the labeler_name string, its content
 * frame stays empty, and the SOLNEDEX log tag records the rejected app key. Parse is reset after
 * the test.
 */
package com.dalvitor.apps.ARviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.parse.ParseTestReset;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashLabelerTest {

	@After
	public void reset() {
		ParseTestReset.reset();
	}

	/**
	 * setContentView places the layout as a child of android.R.id.content; this returns that first
	 * child.
	 */
	private static View content(android.app.Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The splash shows, then ARlabeling shows the AR browser's empty frame (key refused). */
	@Test
	public void splashOpensLabelViewerBehindLicence() {
		SplashLabeler splash = Robolectric.setupActivity(SplashLabeler.class);
		ImageView image = (ImageView) content(splash);
		// The bitmap must have been decoded from R.drawable.splash.
		assertEquals(R.drawable.splash, shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap())
				.getCreatedFromResId());
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Advancing the main looper clock by two seconds runs the delayed start of the next
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ARlabeling.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Built from the intent the splash sent, so any extras it carries reach ARlabeling.
		ARlabeling labeling = Robolectric.buildActivity(ARlabeling.class, next).setup().get();
		// The string comes from the cusoringo R class, not from this package's R.
		assertEquals(labeling.getString(com.brameria.cusoringo.R.string.labeler_name), labeling.getTitle());
		FrameLayout frame = (FrameLayout) content(labeling);
		assertEquals(0, frame.getChildCount());
		assertTrue(ShadowLog.getLogsForTag("SOLNEDEX").stream()
				.anyMatch(log -> log.msg.equals("APP KEY INVALID!")));
	}
}
