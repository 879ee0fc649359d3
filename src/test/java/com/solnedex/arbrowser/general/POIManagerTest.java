/*
 * Tests POIManager bookkeeping and placement. POIs are added with given or assigned ids, looked
 * up, removed and cleared. Setting a location marks a reload, and loadPois computes each POI's
 * bearing, its distance in km and its radar point within the radar radius. Altitude mode changes
 * where a raised POI sits on screen, and the POI size scales its icon and model matrix. Every test
 * first builds the library so POIManager has its hash.
 */
package com.solnedex.arbrowser.general;

import static com.solnedex.arbrowser.general.ArTests.at;
import static com.solnedex.arbrowser.general.ArTests.poi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class POIManagerTest {

	private POIManager manager;

	@Before
	public void startLibrary() {
		Context context = RuntimeEnvironment.getApplication();
		ArTests.library(context);
		// Each test gets a new manager with no POIs.
		manager = new POIManager(context);
	}

	@Test
	public void addsGetsAndRemovesPois() {
		POI a = poi(40, -3), b = poi(40, -3), c = poi(40, -3);
		assertEquals(0, manager.addPoi(a));
		assertTrue(manager.addPoiWithId(b, 2));
		assertFalse(manager.addPoiWithId(c, 2));
		// Id 2 is refused a second time; plain addPoi goes on from 0 to 1.
		assertEquals(1, manager.addPoi(c));
		assertSame(b, manager.getPoiById(2));
		// An id that was never assigned returns null.
		assertNull(manager.getPoiById(5));

		// before a location fix, nothing is placed on the radar yet
		assertTrue(manager.removePoi(1));
		assertTrue(manager.removePoi(0));
		// Once ids 0 and 1 are removed, only b is left, and the next two addPoi calls hand out 0
		// and 1 again.
		assertEquals(Arrays.asList(b), manager.getPoiList());
		assertEquals(0, manager.addPoi(a));
		assertEquals(1, manager.addPoi(c));

		// The user is 0.001° north of all three POIs; loadPois then places them on the radar.
		manager.setMyLocation(at(40.001, -3));
		manager.loadPois();
		assertTrue(manager.removePoi(2));
		// Removing the same id twice fails the second time.
		assertFalse(manager.removePoi(2));
		assertEquals(Arrays.asList(a, c), manager.getPoiList());
		assertEquals(2, manager.getRadarPoints().size());

		// the radar and the renderer have taken the last change
		manager.setRadarVisible(false);
		manager.setLabelsVisible(false);
		manager.removeAllPois();
		assertTrue(manager.isEmpty());
		assertTrue(manager.getRadarPoints().isEmpty());
		// After these calls isRadarVisible still reports true, and clearing all POIs flags them as
		// new.
		assertTrue(manager.isRadarVisible());
		assertTrue(manager.hasNewPois());
	}

	@Test
	public void placesPoisFromUserLocationOnRadar() {
		POI north = poi(40.009, -3), east = poi(40, -3 + 0.02348);
		manager.addPoi(north);
		manager.addPoi(east);
		manager.setRadarRadius(40);
		manager.setMyLocation(at(40, -3));
		// A new location requests a reload, and loadPois clears the request.
		assertTrue(manager.isReloadRequested());
		manager.loadPois();
		assertFalse(manager.isReloadRequested());

		assertEquals(0, north.getBearing(), 0.01);
		// Distances are in kilometres: 0.009° of latitude gives about 1.0008, and the east POI
		// about 2.0 at a bearing of 90°.
		assertEquals(1.0008, north.getDistanceFromUser(), 0.001);
		assertEquals(90, east.getBearing(), 0.05);
		assertEquals(2.0, east.getDistanceFromUser(), 0.001);
		// the nearest at the centre, the farthest on the 40 px rim, east to the right
		PoiItem near = manager.getRadarPoints().get(0), far = manager.getRadarPoints().get(1);
		assertEquals(0, near.x, 0.01);
		assertEquals(0, near.y, 0.01);
		assertEquals(40, far.x, 0.01);
		assertEquals(0, far.y, 0.05);
		assertTrue(manager.isRadarVisible());
	}

	@Test
	public void altitudeModesTiltPoisAndSizeScalesThem() {
		POI high = poi(40.009, -3);
		// The POI is about 1 km north, with a standard altitude of 100 and a degrees altitude of
		// 30.
		high.setStandartAltitude(100);
		high.setDegreesAltitude(30);
		manager.addPoi(high);
		manager.setMyLocation(at(40, -3));
		manager.loadPois();
		assertEquals(45, high.screenX, 1e-9);

		manager.setAltitudeMode(ARbrowserView.DERGEES_ALTITUDE_MODE);
		// After 7 is set following degrees mode, screenX is the degrees value, 30.
		manager.setAltitudeMode(7);
		manager.setPoiSize(2);
		manager.loadPois();
		assertEquals(30, high.screenX, 1e-9);
		// A POI size of 2 gives an iconSize of 0.5, while the first column of the model matrix has
		// length 2.
		assertEquals(0.5, high.iconSize, 1e-6);
		float[] m = high.modelMatrix;
		assertEquals(2, Math.sqrt(m[0] * m[0] + m[1] * m[1] + m[2] * m[2]), 1e-5);
	}
}
