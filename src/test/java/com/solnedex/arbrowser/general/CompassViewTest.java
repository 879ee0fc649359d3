/*
 * Builds a radar from a POIManager holding two POIs, as ARbrowserView would, and draws it into a
 * Canvas that records each drawCircle call. It then checks the position, radius, colour and alpha
 * of every circle against the custom properties set on the CompassView.
 */
package com.solnedex.arbrowser.general;

import static com.solnedex.arbrowser.general.ArTests.at;
import static com.solnedex.arbrowser.general.ArTests.poi;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompassViewTest {

	/** The compass set up as ARbrowserView does, its custom properties read off the drawn circles. */
	@Test
	public void drawsRadarWithCustomProperties() {
		Context context = RuntimeEnvironment.getApplication();
		// The library is constructed first because its constructor sets the hash POIManager relies
		// on.
		ArTests.library(context);
		POIManager manager = new POIManager(context);
		manager.addPoi(poi(40.009, -3));
		// 0.009° of latitude north (about 1 km) and 0.02348° of longitude east at latitude 40
		// (about 2 km); with a 40 px radar radius, the nearer sits at the centre and the farther
		// on the rim.
		manager.addPoi(poi(40, -3 + 0.02348));
		manager.setMyLocation(at(40, -3));
		manager.setRadarRadius(40);
		manager.loadPois();
		// POI 0 is the selected one, so it takes the selected colour.
		manager.setSelectedPoi(0);
		manager.setPoiSelected(true);

		CompassView compass = new CompassView(context, new OrientationSensor(context, false), manager,
				new Handler(), 0, false);
		compass.setBackgroundColor("#00ff00");
		compass.setBackgroundAlpha(200);
		compass.setCircleLinesColor("#0000ff");
		// A null colour leaves the previous blue in place, as the expected ring colours show.
		compass.setCircleLinesColor(null); // an unparseable colour arrives as null
		compass.setCircleLinesAlpha(100);
		compass.setPoiColor("#ffff00");
		compass.setSelectedPoiColor("#ff0000");
		// Likewise, red from the line above stays the selected POI colour.
		compass.setSelectedPoiColor(null);
		compass.setPoiSize(4);
		compass.setRadius(60);
		// The centre lies at offset plus radius plus 15: x = 10 + 60 + 15 = 85 and y = 20 + 60 +
		// 15 = 95.
		compass.setOffset(10, 20);

		final List<float[]> circles = new ArrayList<float[]>();
		final List<Integer> colours = new ArrayList<Integer>(), alphas = new ArrayList<Integer>();
		compass.onDraw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float x, float y, float radius, Paint paint) {
				circles.add(new float[] { x, y, radius });
				// The alpha byte is masked off so the RGB is compared on its own; alpha is
				// recorded separately.
				colours.add(paint.getColor() & 0xffffff);
				alphas.add(paint.getAlpha());
			}
		});

		// disc, outer ring, inner ring, centre dot, then the two POIs; the centre is 60 + 15 px in
		float[][] expected = { { 85, 95, 60 }, { 85, 95, 48.75f }, { 85, 95, 28.5f }, { 85, 95, 3 },
				{ 85, 95, 4 }, { 125, 95, 4 } };
		int[] expectedColours = { 0x00ff00, 0x0000ff, 0x0000ff, 0x0000ff, 0xff0000, 0xffff00 };
		assertEquals(expected.length, circles.size());
		for (int i = 0; i < expected.length; i++) {
			for (int j = 0; j < 3; j++)
				assertEquals(expected[i][j], circles.get(i)[j], 0.01);
			assertEquals(expectedColours[i], (int) colours.get(i));
		}
		// Only the disc and rings carry the set alphas: the disc 200, the lines and the centre dot
		// 100.
		assertEquals(Arrays.asList(200, 100, 100, 100), alphas.subList(0, 4));
	}
}
