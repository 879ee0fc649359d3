/*
 * Robolectric tests of OrientationSensor and RadarView against a shadow SensorManager. Before each
 * test, addSensors registers a rotation-vector sensor and an accelerometer, and turn sends
 * rotation-vector events to the registered listeners. One test reads azimuth and roll from the
 * sensor. The other attaches a RadarView over a POIManager holding one POI, drives its renderer by
 * hand and checks what each recorder receives for a touch at the centre.
 */
package com.solnedex.arbrowser.general;

import static com.solnedex.arbrowser.general.ArTests.at;
import static com.solnedex.arbrowser.general.ArTests.poi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadarViewTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets a fresh activity that setup()
	 * has already created, started and resumed.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private ShadowSensorManager sensors;
	private Sensor rotation;

	@Before
	public void addSensors() {
		// The shadow manager lists only the sensors added here; rotation is kept so that turn can
		// tag its events with it.
		sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		sensors.addSensor(rotation);
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** Turns the device by degrees about its x (1, 0, 0) or z (0, 0, 1) axis. */
	private void turn(float x, float z, double degrees) {
		// With s = sin(θ/2), the values sent form the unit quaternion of the turn: 90° about z
		// gives {0, 0, 0.707, 0.707}.
		float s = (float) Math.sin(Math.toRadians(degrees) / 2);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
				.setValues(new float[] { x * s, 0, z * s, (float) Math.cos(Math.toRadians(degrees) / 2) })
				.setTimestamp(1).build());
	}

	@Test
	public void sensorEventsGiveAzimuthAndRoll() {
		OrientationSensor sensor = new OrientationSensor(activity, false);
		sensor.start();
		turn(0, 1, 90); // the top of the device points west
		// The test requires west to come out as 270, so azimuth runs clockwise from north.
		assertEquals(270, sensor.getAzimuth(0), 1e-3);

		// on a tablet the smoothed gravity settles at a steady tilt's 8 m/s² along x
		OrientationSensor tablet = new OrientationSensor(activity, true);
		// This sensor is never added to the manager; it only tags the events passed straight to
		// onSensorChanged.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The readings stay constant while the timestamps increase; 400 of them give the smoothed
		// value room to come within 0.05 of 8.
		for (int i = 0; i < 400; i++)
			tablet.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 8, 0, 5 }).setTimestamp(i).build());
		assertEquals(8, tablet.getRollAt(0), 0.05);
	}

	/** ARbrowserView's chain: RadarView renders the manager's POIs and reports the picked one. */
	@Test
	public void rendersPoisAndReportsCentreAndTouchedPoi() {
		ArTests.library(activity);
		POIManager manager = new POIManager(activity);
		// The POI, with id 7, lies 0.009° of latitude, about 1 km, due north of the location set
		// next.
		manager.addPoiWithId(poi(40.009, -3), 7);
		manager.setMyLocation(at(40, -3));
		List<Message> selected = new ArrayList<Message>(), pages = new ArrayList<Message>(),
				secondary = new ArrayList<Message>();
		OrientationSensor sensor = new OrientationSensor(activity, false);
		RadarView radar = new RadarView(activity, sensor, manager, ArTests.recorder(selected),
				ArTests.recorder(pages), ArTests.recorder(secondary), false);
		radar.setSelectionModes(true, true, false, true);
		activity.setContentView(radar);
		assertTrue(sensors.hasListener(sensor));
		turn(1, 0, 90); // held upright, the camera facing north, where the POI is

		PoiRenderer renderer = radar.renderer;
		// Robolectric gives no GL surface, so the renderer is driven by hand with null GL
		// arguments on a 480×800 surface, whose centre (240, 400) is touched next.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
		radar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
		for (int i = 0; i < 14; i++)
			renderer.onDrawFrame(null);
		// Running the main looper delivers the pending messages before the counts are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, selected.size());
		assertEquals(0, selected.get(0).arg1);
		assertEquals(0, manager.getSelectedIndex());
		assertTrue(manager.isInitialized());
		assertEquals(1, pages.size());
		assertEquals(0, pages.get(0).arg2);
		assertEquals(1, secondary.size());
		// The secondary message carries -1 and the POI's id, 7.
		assertEquals(-1, secondary.get(0).arg1);
		assertEquals(7, secondary.get(0).arg2);

		// with the page callbacks off, a touch reports nothing
		radar.setSelectionModes(true, false, false, false);
		radar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
		for (int i = 0; i < 14; i++)
			renderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pages.size());
		assertEquals(1, secondary.size());

		// Replacing the content view detaches the radar, and the test then expects its sensor
		// listener to be gone.
		activity.setContentView(new View(activity));
		assertFalse(sensors.hasListener(sensor));
	}
}
