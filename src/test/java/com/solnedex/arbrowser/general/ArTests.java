package com.solnedex.arbrowser.general;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared set-up for the AR library tests. */
final class ArTests {

	/**
	 * Starts the library as a program does; the licence is refused, but the constructor has set
	 * the hash that POIManager hands to the native placement.
	 */
	static ARbrowserView library(Context context) {
		return new ARbrowserView(context, 0, "", 0, false, false);
	}

	static Location at(double lat, double lon) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	static POI poi(double lat, double lon) {
		POI poi = new POI();
		poi.setLatitude(lat);
		poi.setLongitude(lon);
		return poi;
	}

	/** A handler that keeps a copy of each message it gets. */
	static Handler recorder(final List<Message> into) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied because the looper recycles the message once handleMessage returns.
				into.add(Message.obtain(msg));
			}
		};
	}

	/** The first view of the type under root (a TextView showing text, when text is given). */
	static <T extends View> T find(View root, Class<T> type, String text) {
		// A non-null text requires a TextView type, since root is then cast to TextView.
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString())))
			return type.cast(root);
		// Depth-first, root before its children; the first match wins.
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Runs the main looper until done holds, while background work goes on (10 s at most). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s limit; idling each round runs what background work
		// posts back.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Fails the test if done is still false after the last round.
		assertTrue(done.getAsBoolean());
	}
}
