package com.brameria.cusoringo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;

import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashCityTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@After
	public void reset() {
		ParseTestReset.reset();
	}

	@Test
	public void aLocationNearBarcelonaStoresCity1() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
		Location cerca = new Location("network");
		cerca.setLatitude(41.45);
		cerca.setLongitude(2.25);
		splash.locationResult.gotLocation(cerca);
		assertEquals(1, splash.getSharedPreferences("sharedCouponReceived", Context.MODE_PRIVATE)
				.getInt("cityID", -1));
	}
}
